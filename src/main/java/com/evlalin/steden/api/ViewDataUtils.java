/*
 * Maintains the local DAO store behind the app's views: lookups of views, venues and opening
 * hours, assembly of the items for a today view, and deletion of rows tied to a view or an item.
 * Every method goes through the shared session from CityApp.getDaoSession(), so all of them act on
 * the same database. The ...NotIn methods work as a sync step: they keep only rows whose ids
 * appear in a freshly received list and delete the rest. deleteView reuses them with empty lists
 * to drop everything for one view, and clearAllData wipes all tables in one transaction.
 */
package com.evlalin.steden.api;

import com.cityinformation.grancanaria.android.R;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.api.dto.IdentifiedEntity;
import com.evlalin.steden.api.dto.schema.MatchDto;
import com.evlalin.steden.api.dto.schema.VenueDto;
import com.evlalin.steden.data.AdGroup;
import com.evlalin.steden.data.AdGroupViewLink;
import com.evlalin.steden.data.AdGroupViewLinkDao;
import com.evlalin.steden.data.AgendaItem;
import com.evlalin.steden.data.AgendaItemDao;
import com.evlalin.steden.data.AppData;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.data.AppViewDao;
import com.evlalin.steden.data.CityAppItem;
import com.evlalin.steden.data.CityAppItemDao;
import com.evlalin.steden.data.ContactData;
import com.evlalin.steden.data.ContactDataDao;
import com.evlalin.steden.data.Coupon;
import com.evlalin.steden.data.CouponDao;
import com.evlalin.steden.data.ImageRelation;
import com.evlalin.steden.data.ImageRelationDao;
import com.evlalin.steden.data.LanguageAppData;
import com.evlalin.steden.data.LanguageAppDataDao;
import com.evlalin.steden.data.Match;
import com.evlalin.steden.data.MatchDao;
import com.evlalin.steden.data.NewsItem;
import com.evlalin.steden.data.NewsItemDao;
import com.evlalin.steden.data.OpeningHours;
import com.evlalin.steden.data.OpeningHoursDao;
import com.evlalin.steden.data.P2000Item;
import com.evlalin.steden.data.P2000ItemDao;
import com.evlalin.steden.data.TodayViewRelation;
import com.evlalin.steden.data.TodayViewRelationDao;
import com.evlalin.steden.data.Vacature;
import com.evlalin.steden.data.VacatureDao;
import com.evlalin.steden.data.VacatureMatchRelation;
import com.evlalin.steden.data.Venue;
import com.evlalin.steden.data.VenueButton;
import com.evlalin.steden.data.VenueButtonDao;
import com.evlalin.steden.data.VenueDao;
import com.evlalin.steden.data.ViewApp;
import com.evlalin.steden.data.ViewAppDao;
import com.evlalin.steden.data.Weather;
import com.evlalin.steden.data.WeatherDao;
import com.evlalin.steden.util.DatabaseHelper;
import com.evlalin.steden.util.AppPrefs;
import com.evlalin.steden.util.ViewType;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

public class ViewDataUtils {

    /**
     * Returns the single view whose subview type column equals subviewType.getLowerName(), or null
     * when none matches. Any exception inside the try also becomes null, including a null
     * subviewType or unique() finding more than one row. Callers therefore cannot tell an absent
     * view from a failed query.
     */
    public static AppView findViewBySubviewType(ViewType.SubviewType subviewType){
        AppView view = null;
        try {
            view = CityApp.getDaoSession().getAppViewDao().queryBuilder().where(AppViewDao.Properties.SubviewType.eq(subviewType.getLowerName())).unique();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Reads the app_name string resource through the application instance, so the value follows
     * the app's resource configuration.
     */
    public static String getAppName(){
        return CityApp.getInstance().getString(R.string.app_name);
    }

    /**
     * Builds the mixed list for today. For each relation it resolves the sub-view and, by that
     * view's type, adds its news dated today, agenda items overlapping today, or vacatures whose
     * publication starts today. Items keep the order of the relations and are newest first within
     * each view. Relations whose view is missing, and views of any other type, add nothing.
     * Elements are NewsItem, AgendaItem, Vacature or at most one Match, so callers must check each
     * element's type.
     */
    public static List<Object> collectTodayItems(List<TodayViewRelation> relations){
        //get today's date without times
        GregorianCalendar cal = (GregorianCalendar) GregorianCalendar.getInstance();
        // Truncates the current local time to midnight, which gives the inclusive lower bound of
        // today's window.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);

        Date startDate = cal.getTime();

        //end time: today, 23:59:59
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.MILLISECOND, 0);

        // The window ends at 23:59:59.000, so an item stamped at 23:59:59.500 falls outside it.
        Date endDate = cal.getTime();

        // A linked list keeps the later insertion of the match at index 0 cheap.
        List<Object> todayItems = new LinkedList<Object>();

        // Holds the earliest-starting match attached to any news view seen so far; only this one
        // match is ever considered for the front of the list.
        Match currentMatch = null;
        for (TodayViewRelation todayViewRelation : relations){
            AppView appView = findViewByIdentifier(todayViewRelation.getSubViewIdentifier());
            // An unknown sub-view identifier is skipped rather than failing the whole list.
            if (appView == null) continue;
            ViewType viewType = ViewType.parseViewType(appView.getViewType());
            if (viewType == ViewType.NIEUWS){
                // News counts when its date lies inside the window, with both ends included by
                // between.
                List<NewsItem> items = CityApp.getDaoSession().getNewsItemDao().queryBuilder()
                        .where(NewsItemDao.Properties.ViewIdentifier.eq(appView.getIdentifier()))
                        .where(NewsItemDao.Properties.Date.between(startDate, endDate))
                        .orderDesc(NewsItemDao.Properties.Date)
                        .list();
                todayItems.addAll(items);

                // Only news-type views contribute a match; a match linked to an agenda or vacature
                // view is not looked at.
                Match subViewMatch = appView.getMatch();
                if (subViewMatch != null) {
                    // Keeps the earlier start, and on equal starts the first match found stays. A
                    // match that started yesterday beats one starting today, and then no match is
                    // prepended at all, because the check below tests only the kept match.
                    if (currentMatch == null || subViewMatch.getStartDate().before(currentMatch.getStartDate())) {
                        currentMatch = subViewMatch;
                    }
                }
            }else if (viewType == ViewType.AGENDA){
                // Agenda items are taken when they overlap today rather than when they start
                // today: they must end on or after midnight and start on or before 23:59:59. For
                // example, an item running from 20:00 yesterday to 02:00 today qualifies.
                List<AgendaItem> items = CityApp.getDaoSession().getAgendaItemDao().queryBuilder()
                        .where(AgendaItemDao.Properties.ViewIdentifier.eq(appView.getIdentifier()))
                        .where(AgendaItemDao.Properties.EndDate.ge(startDate))
                        .where(AgendaItemDao.Properties.StartDate.le(endDate))
                        .orderDesc(AgendaItemDao.Properties.StartDate)
                        .list();
                todayItems.addAll(items);
            }else if (viewType == ViewType.VACATURES){
                // Vacatures are chosen only by a publication start inside today's window; their
                // end of publication is not checked.
                List<Vacature> items = CityApp.getDaoSession().getVacatureDao().queryBuilder()
                        .where(VacatureDao.Properties.ViewIdentifier.eq(appView.getIdentifier()))
                        .where(VacatureDao.Properties.PublishStartDate.ge(startDate))
                        .where(VacatureDao.Properties.PublishStartDate.le(endDate))
                        .orderDesc(VacatureDao.Properties.PublishStartDate)
                        .list();
                todayItems.addAll(items);
            }
        }

        //date today (no time)
        Date today = DatabaseHelper.getZeroTimeDate(new Date());

        //if there is a match and it is today
        if (currentMatch != null && today.equals(DatabaseHelper.getZeroTimeDate(currentMatch.getStartDate()))) {
            //add the match in front of the list
            todayItems.add(0, currentMatch);
        }

        // When a match starting today was found, it sits at index 0, ahead of all other items.
        return todayItems;
    }

    /**
     * Removes the group's view links before the group itself, so no link row is left pointing at
     * the deleted group's id.
     */
    public static void deleteAdGroup(AdGroup adGroup) {
        List<AdGroupViewLink> adGroupViewLinks = CityApp.getDaoSession().getAdGroupViewLinkDao().queryBuilder().where(AdGroupViewLinkDao.Properties.AdGroupId.eq(adGroup.getId())).list();
        for (AdGroupViewLink adGroupViewLink : adGroupViewLinks){
            adGroupViewLink.delete();
        }
        adGroup.delete();
    }

    public static void deleteAppData(AppData appData) {
        appData.delete();
    }

    /**
     * Deletes the view row, then the rows of each content type keyed by its identifier. The empty
     * lists passed to the ...NotIn helpers and deleteTodayRelations make every existing row count
     * as not found, so all of the view's news, matches and today relations go. Coupons are removed
     * here only when they have no item id.
     */
    public static void deleteView(AppView appView){
        appView.delete();

        deleteCouponsWithoutItem(appView.getIdentifier());
        deleteNewsNotIn(appView.getIdentifier(), new LinkedList<IdentifiedEntity>());
        deleteCityAppItems(appView.getIdentifier());
        deleteContactData(appView.getIdentifier());
        deleteMatchesNotIn(appView.getIdentifier(), new LinkedList<MatchDto>());
        deleteP2000Items(appView.getIdentifier());
        deleteTodayRelations(appView.getIdentifier(), new LinkedList<String>());
        deleteVacatures(appView.getIdentifier());
        deleteWeather(appView.getIdentifier());
    }

    /**
     * Deletes the venue's buttons one by one through the DAO; a venue without buttons leaves the
     * table unchanged.
     */
    public static void deleteVenueButtons(Long venueId){
        List<VenueButton> venueButtons = CityApp.getDaoSession().getVenueButtonDao().queryBuilder().where(VenueButtonDao.Properties.VenueId.eq(venueId)).list();
        for (VenueButton venueButton : venueButtons){
            CityApp.getDaoSession().getVenueButtonDao().delete(venueButton);
        }
    }

    /**
     * Targets ViewApp rows whose ParentView column holds the given view identifier.
     */
    public static void deleteViewApps(String viewIdentifier){
        List<ViewApp> viewApps = CityApp.getDaoSession().getViewAppDao().queryBuilder().where(ViewAppDao.Properties.ParentView.eq(viewIdentifier)).list();
        for (ViewApp viewApp : viewApps){
            CityApp.getDaoSession().getViewAppDao().delete(viewApp);
        }
    }

    /**
     * Both item and view must match, so coupons for the same item id under another view are kept.
     */
    public static void deleteCoupons(String viewIdentifier, long itemId){
        List<Coupon> coupons = CityApp.getDaoSession().getCouponDao().queryBuilder()
                .where(CouponDao.Properties.ItemId.eq(itemId))
                .where(CouponDao.Properties.ViewIdentifier.eq(viewIdentifier))
                .list();
        for (Coupon coupon : coupons){
            coupon.delete();
        }
    }

    /**
     * Deletes every agenda item of the view whose id is absent from the given list, along with its
     * image relations.
     */
    public static void deleteAgendaNotIn(String viewIdentifier, List<IdentifiedEntity> agenda){
        List<AgendaItem> existing = CityApp.getDaoSession().getAgendaItemDao().queryBuilder()
                .where(AgendaItemDao.Properties.ViewIdentifier.eq(viewIdentifier)).list();

        // Each stored row is searched for linearly in the received list, so the cost grows with
        // existing rows times received ids. Every received id must be non-null, since equals is
        // called on it.
        for (AgendaItem agendaItem : existing){
            boolean found = false;
            for (IdentifiedEntity agendaEntity : agenda){
                if (agendaEntity.getId().equals(agendaItem.getId())){
                    found = true;
                    break;
                }
            }
            if (!found){
                CityApp.getDaoSession().getAgendaItemDao().delete(agendaItem);
                // Image relations are found by view and item id, so only this view's images of the
                // removed item are deleted.
                deleteImageRelations(viewIdentifier, agendaItem.getId());
            }
        }
    }

    /**
     * Applies the same keep-or-delete rule as deleteAgendaNotIn to news. Image relations here come
     * from the item's own relation list, not from a query by view and item id.
     */
    public static void deleteNewsNotIn(String viewIdentifier, List<IdentifiedEntity> news){
        List<NewsItem> existing = CityApp.getDaoSession().getNewsItemDao().queryBuilder()
                .where(NewsItemDao.Properties.ViewIdentifier.eq(viewIdentifier)).list();

        for (NewsItem newsItem : existing){
            //check if news id is in the list
            boolean found = false;
            for (IdentifiedEntity newsEntity : news){
                if (newsEntity.getId().equals(newsItem.getId())){
                    found = true;
                    break;
                }
            }
            //if not found delete it
            if (!found){
                newsItem.delete();
                for (ImageRelation relation : newsItem.getImageRelations()){
                    relation.delete();
                }
            }
        }
    }

    /**
     * Empties the content tables inside one transaction of the shared session, so they are cleared
     * together. Language data is kept unless deleteLanguages is true, and nothing is reloaded
     * afterwards.
     */
    public static void clearAllData(final boolean deleteLanguages){
        CityApp.getDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {


                if (deleteLanguages) {
                    CityApp.getDaoSession().getLanguageAppDataDao().deleteAll();
                }

                CityApp.getDaoSession().getViewAppDao().deleteAll();
                CityApp.getDaoSession().getAppViewDao().deleteAll();
                CityApp.getDaoSession().getNewsItemDao().deleteAll();
                CityApp.getDaoSession().getVacatureLocationDao().deleteAll();
                CityApp.getDaoSession().getVacatureContactDao().deleteAll();
                CityApp.getDaoSession().getVacatureCompanyDao().deleteAll();
                CityApp.getDaoSession().getVacatureMatchRelationDao().deleteAll();
                CityApp.getDaoSession().getVacatureMatchCriteriaDao().deleteAll();
                CityApp.getDaoSession().getVacatureDao().deleteAll();
                CityApp.getDaoSession().getAgendaItemDao().deleteAll();
                CityApp.getDaoSession().getMatchDao().deleteAll();
                CityApp.getDaoSession().getMatchClubDao().deleteAll();
                CityApp.getDaoSession().getNewsItemDao().deleteAll();
                CityApp.getDaoSession().getContactDataDao().deleteAll();
                CityApp.getDaoSession().getCityAppItemDao().deleteAll();
                CityApp.getDaoSession().getP2000ItemDao().deleteAll();
                CityApp.getDaoSession().getMovieRelationDao().deleteAll();
                CityApp.getDaoSession().getCinemaMovieDao().deleteAll();
                CityApp.getDaoSession().getWeatherDao().deleteAll();
                CityApp.getDaoSession().getCouponDao().deleteAll();
                CityApp.getDaoSession().getVenueButtonDao().deleteAll();
                CityApp.getDaoSession().getOpeningHoursDao().deleteAll();
                CityApp.getDaoSession().getImageRelationDao().deleteAll();
                CityApp.getDaoSession().getVenueDao().deleteAll();
                CityApp.getDaoSession().getTodayViewRelationDao().deleteAll();
                CityApp.getDaoSession().getAppViewDao().deleteAll();

                // Ad groups and their view links are cleared as well, so no stale ad configuration
                // survives.
                CityApp.getDaoSession().getAdGroupDao().deleteAll();
                CityApp.getDaoSession().getAdGroupViewLinkDao().deleteAll();
            }
        });
    }

    /**
     * Unlike findViewBySubviewType, exceptions from unique() are not caught here and reach the
     * caller; an unknown identifier yields null.
     */
    public static AppView findViewByIdentifier(String viewIdentifier){
        return CityApp.getDaoSession().getAppViewDao().queryBuilder().where(AppViewDao.Properties.Identifier.eq(viewIdentifier)).unique();
    }

    /**
     * Resolves the chosen city's display name, first among AppData rows, then among
     * LanguageAppData, and otherwise returns null. A null stored identifier equals no row, so it
     * falls through to null without querying language data.
     */
    public static String getCurrentName(){
        String identifier = AppPrefs.getChosenCityIdentifier(CityApp.getInstance());
        for (AppData data : CityApp.getDaoSession().getAppDataDao().loadAll()){
            if (data.getIdentifier().equals(identifier)) return data.getName();
        }
        if (identifier != null) {
            LanguageAppData langAppData = CityApp.getDaoSession().getLanguageAppDataDao().queryBuilder().where(LanguageAppDataDao.Properties.Identifier.eq(identifier)).unique();
            if (langAppData != null) return langAppData.getName();
        }
        return null;
    }

    /**
     * Returns the venue's opening hours across all views; deleteOpeningHours, in contrast, also
     * filters by view.
     */
    public static List<OpeningHours> getOpeningHours(Long venueId){
        return CityApp.getDaoSession().getOpeningHoursDao().queryBuilder().where(OpeningHoursDao.Properties.VenueId.eq(venueId)).list();
    }

    /**
     * Deletes only rows matching both the venue and the view, so hours of the same venue stored
     * under another view stay.
     */
    public static void deleteOpeningHours(String viewIdentifier, long venueId) {
        List<OpeningHours> openingHoursList = CityApp.getDaoSession().getOpeningHoursDao().queryBuilder()
                .where(OpeningHoursDao.Properties.VenueId.eq(venueId))
                .where(OpeningHoursDao.Properties.ViewIdentifier.eq(viewIdentifier)).list();
        for (OpeningHours openingHours : openingHoursList){
            openingHours.delete();
        }
    }

    /**
     * Keeps the view's relations whose sub-view identifier appears in identifiers, compared
     * ignoring case, and deletes the rest. Matched entries are removed from the caller's list, so
     * each entry protects at most one relation. For example, with identifiers [a] and two
     * relations for A, the first is kept and the second is deleted. The list must therefore be
     * modifiable, and it is shorter afterwards.
     */
    public static void deleteTodayRelations(String viewIdentifier, List<String> identifiers){

        List<TodayViewRelation> relations = CityApp.getDaoSession().getTodayViewRelationDao().queryBuilder()
                .where(TodayViewRelationDao.Properties.ViewIdentifier.eq(viewIdentifier)).list();

        for (TodayViewRelation relation : relations){
            boolean found = false;
            for (String identifier : identifiers){
                if (identifier.equalsIgnoreCase(relation.getSubViewIdentifier())){
                    found = true;
                    // The break right after the removal ends the inner loop before the iterator
                    // advances again, which would otherwise throw ConcurrentModificationException.
                    identifiers.remove(identifier);
                    break;
                }
            }
            if (!found){
                CityApp.getDaoSession().getTodayViewRelationDao().delete(relation);
            }
        }
    }

    /**
     * As in findViewBySubviewType, any query exception is printed and turns into null.
     */
    public static Venue findVenue(Long id){
        Venue result = null;
        try {
            result = CityApp.getDaoSession().getVenueDao().queryBuilder().where(VenueDao.Properties.Id.eq(id)).unique();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Uses the same lookup order as getCurrentName but returns the gan value; a null chosen
     * identifier matches no row and yields null.
     */
    public static String getCurrentGan(){
        String identifier = AppPrefs.getChosenCityIdentifier(CityApp.getInstance());
        for (AppData data : CityApp.getDaoSession().getAppDataDao().loadAll()){
            if (data.getIdentifier().equals(identifier)) return data.getGan();
        }

        for (LanguageAppData data : CityApp.getDaoSession().getLanguageAppDataDao().loadAll()){
            if (data.getIdentifier().equals(identifier)) return data.getGan();
        }
        return null;
    }

    /**
     * Only coupons with a null item id count as belonging to the view itself; coupons tied to
     * items are left for deleteCoupons.
     */
    public static void deleteCouponsWithoutItem(String viewIdentifier) {
        List<Coupon> coupons = CityApp.getDaoSession().getCouponDao().queryBuilder()
                .where(CouponDao.Properties.ItemId.isNull()).where(CouponDao.Properties.ViewIdentifier.eq(viewIdentifier)).list();

        for (Coupon coupon : coupons){
            coupon.delete();
        }
    }

    /**
     * Both keys are required, since the same item id can occur under different views.
     */
    public static void deleteImageRelations(String viewIdentifier, long itemId) {
        List<ImageRelation> relations = CityApp.getDaoSession().getImageRelationDao().queryBuilder()
                .where(ImageRelationDao.Properties.ItemId.eq(itemId))
                .where(ImageRelationDao.Properties.ViewIdentifier.eq(viewIdentifier)).list();
        for (ImageRelation relation : relations){
            relation.delete();
        }
    }

    /**
     * Applies the keep-or-delete rule to matches; the matches' clubs are not removed here.
     */
    public static void deleteMatchesNotIn(String viewIdentifier, List<MatchDto> matches) {
        List<Match> existingMatches = CityApp.getDaoSession().getMatchDao().queryBuilder()
                .where(MatchDao.Properties.ViewIdentifier.eq(viewIdentifier)).list();

        for (Match match : existingMatches){
            //check if match id is in the list
            boolean found = false;
            for (MatchDto matchDto : matches){
                if (matchDto.getId().equals(match.getId())){
                    found = true;
                    break;
                }
            }
            //if not found delete it
            if (!found){
                match.delete();
            }
        }
    }

    /**
     * Deletes every vacature of the view along with its match-criteria relation rows; the criteria
     * rows themselves remain.
     */
    public static void deleteVacatures(String viewIdentifier) {
        List<Vacature> vacatures = CityApp.getDaoSession().getVacatureDao().queryBuilder()
                .where(VacatureDao.Properties.ViewIdentifier.eq(viewIdentifier)).list();

        for (Vacature vacature : vacatures){
            vacature.delete();

            //delete relations
            List<VacatureMatchRelation> relations = vacature.getMatchCriteriaRelations();
            for (VacatureMatchRelation relation : relations){
                CityApp.getDaoSession().getVacatureMatchRelationDao().delete(relation);
            }

        }
    }

    /**
     * Applies the keep-or-delete rule to venues. The opening hours and buttons of a removed venue
     * are not deleted here; see deleteOpeningHours and deleteVenueButtons.
     */
    public static void deleteVenuesNotIn(String viewIdentifier, List<VenueDto> venues) {
        List<Venue> existing = CityApp.getDaoSession().getVenueDao().queryBuilder()
                .where(VenueDao.Properties.ViewIdentifier.eq(viewIdentifier)).list();

        for (Venue venue : existing){
            //check if venue id is in the list
            boolean found = false;
            for (VenueDto venueDto : venues){
                if (venueDto.getId() == venue.getId()){
                    found = true;
                    break;
                }
            }
            //if not found delete it
            if (!found){
                CityApp.getDaoSession().getVenueDao().delete(venue);
            }
        }
    }

    /**
     * Removes all weather rows of the view, whatever their dates.
     */
    public static void deleteWeather(String viewIdentifier) {
        List<Weather> items = CityApp.getDaoSession().getWeatherDao().queryBuilder()
                .where(WeatherDao.Properties.ViewIdentifier.eq(viewIdentifier)).list();

        for (Weather item : items){
            CityApp.getDaoSession().getWeatherDao().delete(item);
        }
    }

    /**
     * Each item's image relations are deleted from its own relation list right after the item.
     */
    public static void deleteCityAppItems(String viewIdentifier) {
        List<CityAppItem> items = CityApp.getDaoSession().getCityAppItemDao().queryBuilder()
                .where(CityAppItemDao.Properties.ViewIdentifier.eq(viewIdentifier)).list();

        for (CityAppItem item : items){
            CityApp.getDaoSession().getCityAppItemDao().delete(item);
            for (ImageRelation relation : item.getImageRelations()){
                relation.delete();
            }
        }
    }

    /**
     * Removes all contact rows stored for the view.
     */
    public static void deleteContactData(String viewIdentifier) {
        List<ContactData> items = CityApp.getDaoSession().getContactDataDao().queryBuilder()
                .where(ContactDataDao.Properties.ViewIdentifier.eq(viewIdentifier)).list();

        for (ContactData item : items){
            CityApp.getDaoSession().getContactDataDao().delete(item);
        }
    }

    /**
     * Removes all P2000 rows stored for the view.
     */
    public static void deleteP2000Items(String viewIdentifier) {
        List<P2000Item> items = CityApp.getDaoSession().getP2000ItemDao().queryBuilder()
                .where(P2000ItemDao.Properties.ViewIdentifier.eq(viewIdentifier)).list();

        for (P2000Item item : items){
            CityApp.getDaoSession().getP2000ItemDao().delete(item);
        }
    }
}
