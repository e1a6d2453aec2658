/*
 * Builds one greenDAO session over a single SQLiteDatabase that owns a DAO for each of 33 entity
 * types and hands them out through getters. The constructor copies each DaoConfig from the shared
 * map, gives the copy an identity scope of the requested type, builds the DAO on that copy with
 * this session as owner, and registers the DAO under its entity class with the base session.
 * Because every config is a private copy, the identity scopes (caches of loaded entities keyed by
 * primary key) belong to this session alone. clear() empties all of them at once. Entities
 * attached to the session, such as HelpItem, reach other DAOs through these getters to resolve
 * their relations.
 */
package com.evlalin.steden.data;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One config per entity DAO, each a copy of the map entry for that DAO class; it carries the
     * table metadata and, after initIdentityScope, the identity scope that clear() later empties.
     */
    private final DaoConfig imageDaoConfig;
    private final DaoConfig appViewDaoConfig;
    private final DaoConfig viewAppDaoConfig;
    private final DaoConfig preloadDaoConfig;
    private final DaoConfig adGroupDaoConfig;
    private final DaoConfig adGroupViewLinkDaoConfig;
    private final DaoConfig cookieDaoConfig;
    private final DaoConfig cookieRelationDaoConfig;
    private final DaoConfig todayViewRelationDaoConfig;
    private final DaoConfig venueDaoConfig;
    private final DaoConfig imageRelationDaoConfig;
    private final DaoConfig openingHoursDaoConfig;
    private final DaoConfig venueButtonDaoConfig;
    private final DaoConfig couponDaoConfig;
    private final DaoConfig weatherDaoConfig;
    private final DaoConfig cinemaMovieDaoConfig;
    private final DaoConfig movieRelationDaoConfig;
    private final DaoConfig p2000ItemDaoConfig;
    private final DaoConfig cityAppItemDaoConfig;
    private final DaoConfig contactDataDaoConfig;
    private final DaoConfig helpItemDaoConfig;
    private final DaoConfig appDataDaoConfig;
    private final DaoConfig languageAppDataDaoConfig;
    private final DaoConfig newsItemDaoConfig;
    private final DaoConfig matchClubDaoConfig;
    private final DaoConfig matchDaoConfig;
    private final DaoConfig agendaItemDaoConfig;
    private final DaoConfig vacatureDaoConfig;
    private final DaoConfig vacatureMatchCriteriaDaoConfig;
    private final DaoConfig vacatureMatchRelationDaoConfig;
    private final DaoConfig vacatureCompanyDaoConfig;
    private final DaoConfig vacatureContactDaoConfig;
    private final DaoConfig vacatureLocationDaoConfig;

    /**
     * DAOs built once in the constructor over the configs above; they live as long as the session
     * and all work on the database it was given.
     */
    private final ImageDao imageDao;
    private final AppViewDao appViewDao;
    private final ViewAppDao viewAppDao;
    private final PreloadDao preloadDao;
    private final AdGroupDao adGroupDao;
    private final AdGroupViewLinkDao adGroupViewLinkDao;
    private final CookieDao cookieDao;
    private final CookieRelationDao cookieRelationDao;
    private final TodayViewRelationDao todayViewRelationDao;
    private final VenueDao venueDao;
    private final ImageRelationDao imageRelationDao;
    private final OpeningHoursDao openingHoursDao;
    private final VenueButtonDao venueButtonDao;
    private final CouponDao couponDao;
    private final WeatherDao weatherDao;
    private final CinemaMovieDao cinemaMovieDao;
    private final MovieRelationDao movieRelationDao;
    private final P2000ItemDao p2000ItemDao;
    private final CityAppItemDao cityAppItemDao;
    private final ContactDataDao contactDataDao;
    private final HelpItemDao helpItemDao;
    private final AppDataDao appDataDao;
    private final LanguageAppDataDao languageAppDataDao;
    private final NewsItemDao newsItemDao;
    private final MatchClubDao matchClubDao;
    private final MatchDao matchDao;
    private final AgendaItemDao agendaItemDao;
    private final VacatureDao vacatureDao;
    private final VacatureMatchCriteriaDao vacatureMatchCriteriaDao;
    private final VacatureMatchRelationDao vacatureMatchRelationDao;
    private final VacatureCompanyDao vacatureCompanyDao;
    private final VacatureContactDao vacatureContactDao;
    private final VacatureLocationDao vacatureLocationDao;

    /**
     * The map must hold an entry for every one of the 33 DAO classes read below: a missing key
     * makes get() return null and the following clone() throw a NullPointerException, so no
     * session is built. The type picks the identity scope each copied config receives, for example
     * IdentityScopeType.Session for a cache that lasts as long as this session.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base session keeps the database and the class-to-DAO registry that registerDao fills
        // at the end of this constructor.
        super(db);

        // Cloning leaves the caller's map untouched, so several sessions built from one map each
        // get their own identity scope instead of sharing cached entities. The scope is set on the
        // copy before the DAO is built because the DAO takes its scope from the config it is
        // given.
        imageDaoConfig = daoConfigMap.get(ImageDao.class).clone();
        imageDaoConfig.initIdentityScope(type);

        appViewDaoConfig = daoConfigMap.get(AppViewDao.class).clone();
        appViewDaoConfig.initIdentityScope(type);

        viewAppDaoConfig = daoConfigMap.get(ViewAppDao.class).clone();
        viewAppDaoConfig.initIdentityScope(type);

        preloadDaoConfig = daoConfigMap.get(PreloadDao.class).clone();
        preloadDaoConfig.initIdentityScope(type);

        adGroupDaoConfig = daoConfigMap.get(AdGroupDao.class).clone();
        adGroupDaoConfig.initIdentityScope(type);

        adGroupViewLinkDaoConfig = daoConfigMap.get(AdGroupViewLinkDao.class).clone();
        adGroupViewLinkDaoConfig.initIdentityScope(type);

        cookieDaoConfig = daoConfigMap.get(CookieDao.class).clone();
        cookieDaoConfig.initIdentityScope(type);

        cookieRelationDaoConfig = daoConfigMap.get(CookieRelationDao.class).clone();
        cookieRelationDaoConfig.initIdentityScope(type);

        todayViewRelationDaoConfig = daoConfigMap.get(TodayViewRelationDao.class).clone();
        todayViewRelationDaoConfig.initIdentityScope(type);

        venueDaoConfig = daoConfigMap.get(VenueDao.class).clone();
        venueDaoConfig.initIdentityScope(type);

        imageRelationDaoConfig = daoConfigMap.get(ImageRelationDao.class).clone();
        imageRelationDaoConfig.initIdentityScope(type);

        openingHoursDaoConfig = daoConfigMap.get(OpeningHoursDao.class).clone();
        openingHoursDaoConfig.initIdentityScope(type);

        venueButtonDaoConfig = daoConfigMap.get(VenueButtonDao.class).clone();
        venueButtonDaoConfig.initIdentityScope(type);

        couponDaoConfig = daoConfigMap.get(CouponDao.class).clone();
        couponDaoConfig.initIdentityScope(type);

        weatherDaoConfig = daoConfigMap.get(WeatherDao.class).clone();
        weatherDaoConfig.initIdentityScope(type);

        cinemaMovieDaoConfig = daoConfigMap.get(CinemaMovieDao.class).clone();
        cinemaMovieDaoConfig.initIdentityScope(type);

        movieRelationDaoConfig = daoConfigMap.get(MovieRelationDao.class).clone();
        movieRelationDaoConfig.initIdentityScope(type);

        p2000ItemDaoConfig = daoConfigMap.get(P2000ItemDao.class).clone();
        p2000ItemDaoConfig.initIdentityScope(type);

        cityAppItemDaoConfig = daoConfigMap.get(CityAppItemDao.class).clone();
        cityAppItemDaoConfig.initIdentityScope(type);

        contactDataDaoConfig = daoConfigMap.get(ContactDataDao.class).clone();
        contactDataDaoConfig.initIdentityScope(type);

        helpItemDaoConfig = daoConfigMap.get(HelpItemDao.class).clone();
        helpItemDaoConfig.initIdentityScope(type);

        appDataDaoConfig = daoConfigMap.get(AppDataDao.class).clone();
        appDataDaoConfig.initIdentityScope(type);

        languageAppDataDaoConfig = daoConfigMap.get(LanguageAppDataDao.class).clone();
        languageAppDataDaoConfig.initIdentityScope(type);

        newsItemDaoConfig = daoConfigMap.get(NewsItemDao.class).clone();
        newsItemDaoConfig.initIdentityScope(type);

        matchClubDaoConfig = daoConfigMap.get(MatchClubDao.class).clone();
        matchClubDaoConfig.initIdentityScope(type);

        matchDaoConfig = daoConfigMap.get(MatchDao.class).clone();
        matchDaoConfig.initIdentityScope(type);

        agendaItemDaoConfig = daoConfigMap.get(AgendaItemDao.class).clone();
        agendaItemDaoConfig.initIdentityScope(type);

        vacatureDaoConfig = daoConfigMap.get(VacatureDao.class).clone();
        vacatureDaoConfig.initIdentityScope(type);

        vacatureMatchCriteriaDaoConfig = daoConfigMap.get(VacatureMatchCriteriaDao.class).clone();
        vacatureMatchCriteriaDaoConfig.initIdentityScope(type);

        vacatureMatchRelationDaoConfig = daoConfigMap.get(VacatureMatchRelationDao.class).clone();
        vacatureMatchRelationDaoConfig.initIdentityScope(type);

        vacatureCompanyDaoConfig = daoConfigMap.get(VacatureCompanyDao.class).clone();
        vacatureCompanyDaoConfig.initIdentityScope(type);

        vacatureContactDaoConfig = daoConfigMap.get(VacatureContactDao.class).clone();
        vacatureContactDaoConfig.initIdentityScope(type);

        // Every entity follows this copy-then-scope pair. A new entity type also needs a field, a
        // DAO line, a registerDao line, a clear line and a getter, or clear() and the
        // session-level calls will miss it.
        vacatureLocationDaoConfig = daoConfigMap.get(VacatureLocationDao.class).clone();
        vacatureLocationDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config is scoped, so each DAO starts with its final
        // identity scope. Passing this gives each DAO its owning session.
        imageDao = new ImageDao(imageDaoConfig, this);
        appViewDao = new AppViewDao(appViewDaoConfig, this);
        viewAppDao = new ViewAppDao(viewAppDaoConfig, this);
        preloadDao = new PreloadDao(preloadDaoConfig, this);
        adGroupDao = new AdGroupDao(adGroupDaoConfig, this);
        adGroupViewLinkDao = new AdGroupViewLinkDao(adGroupViewLinkDaoConfig, this);
        cookieDao = new CookieDao(cookieDaoConfig, this);
        cookieRelationDao = new CookieRelationDao(cookieRelationDaoConfig, this);
        todayViewRelationDao = new TodayViewRelationDao(todayViewRelationDaoConfig, this);
        venueDao = new VenueDao(venueDaoConfig, this);
        imageRelationDao = new ImageRelationDao(imageRelationDaoConfig, this);
        openingHoursDao = new OpeningHoursDao(openingHoursDaoConfig, this);
        venueButtonDao = new VenueButtonDao(venueButtonDaoConfig, this);
        couponDao = new CouponDao(couponDaoConfig, this);
        weatherDao = new WeatherDao(weatherDaoConfig, this);
        cinemaMovieDao = new CinemaMovieDao(cinemaMovieDaoConfig, this);
        movieRelationDao = new MovieRelationDao(movieRelationDaoConfig, this);
        p2000ItemDao = new P2000ItemDao(p2000ItemDaoConfig, this);
        cityAppItemDao = new CityAppItemDao(cityAppItemDaoConfig, this);
        contactDataDao = new ContactDataDao(contactDataDaoConfig, this);
        helpItemDao = new HelpItemDao(helpItemDaoConfig, this);
        appDataDao = new AppDataDao(appDataDaoConfig, this);
        languageAppDataDao = new LanguageAppDataDao(languageAppDataDaoConfig, this);
        newsItemDao = new NewsItemDao(newsItemDaoConfig, this);
        matchClubDao = new MatchClubDao(matchClubDaoConfig, this);
        matchDao = new MatchDao(matchDaoConfig, this);
        agendaItemDao = new AgendaItemDao(agendaItemDaoConfig, this);
        vacatureDao = new VacatureDao(vacatureDaoConfig, this);
        vacatureMatchCriteriaDao = new VacatureMatchCriteriaDao(vacatureMatchCriteriaDaoConfig, this);
        vacatureMatchRelationDao = new VacatureMatchRelationDao(vacatureMatchRelationDaoConfig, this);
        vacatureCompanyDao = new VacatureCompanyDao(vacatureCompanyDaoConfig, this);
        vacatureContactDao = new VacatureContactDao(vacatureContactDaoConfig, this);
        vacatureLocationDao = new VacatureLocationDao(vacatureLocationDaoConfig, this);

        // Registering maps each entity class to its DAO in the base session, so the generic
        // session calls that take an entity or entity class (insert, update, delete, load,
        // queryBuilder) find the right DAO. A class left out here fails those calls with a
        // DaoException.
        registerDao(Image.class, imageDao);
        registerDao(AppView.class, appViewDao);
        registerDao(ViewApp.class, viewAppDao);
        registerDao(Preload.class, preloadDao);
        registerDao(AdGroup.class, adGroupDao);
        registerDao(AdGroupViewLink.class, adGroupViewLinkDao);
        registerDao(Cookie.class, cookieDao);
        registerDao(CookieRelation.class, cookieRelationDao);
        registerDao(TodayViewRelation.class, todayViewRelationDao);
        registerDao(Venue.class, venueDao);
        registerDao(ImageRelation.class, imageRelationDao);
        registerDao(OpeningHours.class, openingHoursDao);
        registerDao(VenueButton.class, venueButtonDao);
        registerDao(Coupon.class, couponDao);
        registerDao(Weather.class, weatherDao);
        registerDao(CinemaMovie.class, cinemaMovieDao);
        registerDao(MovieRelation.class, movieRelationDao);
        registerDao(P2000Item.class, p2000ItemDao);
        registerDao(CityAppItem.class, cityAppItemDao);
        registerDao(ContactData.class, contactDataDao);
        registerDao(HelpItem.class, helpItemDao);
        registerDao(AppData.class, appDataDao);
        registerDao(LanguageAppData.class, languageAppDataDao);
        registerDao(NewsItem.class, newsItemDao);
        registerDao(MatchClub.class, matchClubDao);
        registerDao(Match.class, matchDao);
        registerDao(AgendaItem.class, agendaItemDao);
        registerDao(Vacature.class, vacatureDao);
        registerDao(VacatureMatchCriteria.class, vacatureMatchCriteriaDao);
        registerDao(VacatureMatchRelation.class, vacatureMatchRelationDao);
        registerDao(VacatureCompany.class, vacatureCompanyDao);
        registerDao(VacatureContact.class, vacatureContactDao);
        registerDao(VacatureLocation.class, vacatureLocationDao);
    }
    
    /**
     * Empties the identity scope of every DAO in this session, so later loads read rows from the
     * database again instead of returning cached objects; entity objects callers already hold keep
     * their values. It needs each config to hold a scope, so it suits sessions built with a scope
     * type other than IdentityScopeType.None, for which initIdentityScope creates one.
     */
    public void clear() {
        imageDaoConfig.getIdentityScope().clear();
        appViewDaoConfig.getIdentityScope().clear();
        viewAppDaoConfig.getIdentityScope().clear();
        preloadDaoConfig.getIdentityScope().clear();
        adGroupDaoConfig.getIdentityScope().clear();
        adGroupViewLinkDaoConfig.getIdentityScope().clear();
        cookieDaoConfig.getIdentityScope().clear();
        cookieRelationDaoConfig.getIdentityScope().clear();
        todayViewRelationDaoConfig.getIdentityScope().clear();
        venueDaoConfig.getIdentityScope().clear();
        imageRelationDaoConfig.getIdentityScope().clear();
        openingHoursDaoConfig.getIdentityScope().clear();
        venueButtonDaoConfig.getIdentityScope().clear();
        couponDaoConfig.getIdentityScope().clear();
        weatherDaoConfig.getIdentityScope().clear();
        cinemaMovieDaoConfig.getIdentityScope().clear();
        movieRelationDaoConfig.getIdentityScope().clear();
        p2000ItemDaoConfig.getIdentityScope().clear();
        cityAppItemDaoConfig.getIdentityScope().clear();
        contactDataDaoConfig.getIdentityScope().clear();
        helpItemDaoConfig.getIdentityScope().clear();
        appDataDaoConfig.getIdentityScope().clear();
        languageAppDataDaoConfig.getIdentityScope().clear();
        newsItemDaoConfig.getIdentityScope().clear();
        matchClubDaoConfig.getIdentityScope().clear();
        matchDaoConfig.getIdentityScope().clear();
        agendaItemDaoConfig.getIdentityScope().clear();
        vacatureDaoConfig.getIdentityScope().clear();
        vacatureMatchCriteriaDaoConfig.getIdentityScope().clear();
        vacatureMatchRelationDaoConfig.getIdentityScope().clear();
        vacatureCompanyDaoConfig.getIdentityScope().clear();
        vacatureContactDaoConfig.getIdentityScope().clear();
        vacatureLocationDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the one DAO built in the constructor, so repeated calls give the same
     * instance with the same identity scope that clear() empties.
     */
    public ImageDao getImageDao() {
        return imageDao;
    }

    public AppViewDao getAppViewDao() {
        return appViewDao;
    }

    public ViewAppDao getViewAppDao() {
        return viewAppDao;
    }

    public PreloadDao getPreloadDao() {
        return preloadDao;
    }

    public AdGroupDao getAdGroupDao() {
        return adGroupDao;
    }

    public AdGroupViewLinkDao getAdGroupViewLinkDao() {
        return adGroupViewLinkDao;
    }

    public CookieDao getCookieDao() {
        return cookieDao;
    }

    public CookieRelationDao getCookieRelationDao() {
        return cookieRelationDao;
    }

    public TodayViewRelationDao getTodayViewRelationDao() {
        return todayViewRelationDao;
    }

    public VenueDao getVenueDao() {
        return venueDao;
    }

    public ImageRelationDao getImageRelationDao() {
        return imageRelationDao;
    }

    public OpeningHoursDao getOpeningHoursDao() {
        return openingHoursDao;
    }

    public VenueButtonDao getVenueButtonDao() {
        return venueButtonDao;
    }

    public CouponDao getCouponDao() {
        return couponDao;
    }

    public WeatherDao getWeatherDao() {
        return weatherDao;
    }

    public CinemaMovieDao getCinemaMovieDao() {
        return cinemaMovieDao;
    }

    public MovieRelationDao getMovieRelationDao() {
        return movieRelationDao;
    }

    public P2000ItemDao getP2000ItemDao() {
        return p2000ItemDao;
    }

    public CityAppItemDao getCityAppItemDao() {
        return cityAppItemDao;
    }

    public ContactDataDao getContactDataDao() {
        return contactDataDao;
    }

    public HelpItemDao getHelpItemDao() {
        return helpItemDao;
    }

    public AppDataDao getAppDataDao() {
        return appDataDao;
    }

    public LanguageAppDataDao getLanguageAppDataDao() {
        return languageAppDataDao;
    }

    public NewsItemDao getNewsItemDao() {
        return newsItemDao;
    }

    public MatchClubDao getMatchClubDao() {
        return matchClubDao;
    }

    public MatchDao getMatchDao() {
        return matchDao;
    }

    public AgendaItemDao getAgendaItemDao() {
        return agendaItemDao;
    }

    /**
     * Like the other DAOs, the Vacature ones all use the database passed to the constructor, so
     * runInTx on this session can wrap calls to several of them in one database transaction.
     */
    public VacatureDao getVacatureDao() {
        return vacatureDao;
    }

    public VacatureMatchCriteriaDao getVacatureMatchCriteriaDao() {
        return vacatureMatchCriteriaDao;
    }

    public VacatureMatchRelationDao getVacatureMatchRelationDao() {
        return vacatureMatchRelationDao;
    }

    public VacatureCompanyDao getVacatureCompanyDao() {
        return vacatureCompanyDao;
    }

    public VacatureContactDao getVacatureContactDao() {
        return vacatureContactDao;
    }

    public VacatureLocationDao getVacatureLocationDao() {
        return vacatureLocationDao;
    }

}
