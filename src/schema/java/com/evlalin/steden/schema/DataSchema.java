/*
 * Builds the greenDAO model in two passes inside createSchema. The first pass adds each entity
 * with its columns and keeps the Property handle of every foreign-key and join column. The second
 * pass wires all to-one and to-many relations from those handles. Relations come last because
 * several of them link to entities declared further down, such as AppView to Weather and Match.
 * main hands the finished Schema to DaoGenerator, which writes Java sources into the directory
 * named by the first argument; nothing here opens a database.
 */
package com.evlalin.steden.schema;

import de.greenrobot.daogenerator.DaoGenerator;
import de.greenrobot.daogenerator.Entity;
import de.greenrobot.daogenerator.Property;
import de.greenrobot.daogenerator.Schema;
import de.greenrobot.daogenerator.ToMany;

/**
 * The greenDAO schema of package com.evlalin.steden.data. The build runs it (greendao-generator
 * 2.1.0) to write DaoMaster and every entity and DAO. Entities are added in DaoSession's order;
 * properties in the order of the constructor calls in ApiDataParser. The version is the last step
 * of MigrationOpenHelper. A value the code passes as a primitive is notNull (a primitive in the
 * entity), as is AppView's showTitle, which callers test as a boolean; not so where callers need
 * the boxed getter (AdGroup position, Venue latitude/longitude), nor in HelpItem, whose committed
 * class keeps boxed types. Ids stay Long as in HelpItem.
 */
public class DataSchema {

    /**
     * Passed to the Schema below; greenDAO writes it into DaoMaster as SCHEMA_VERSION, the version
     * its open helpers give SQLite, so any change to an entity or column must raise it together
     * with a new migration step.
     */
    public static final int VERSION = 55;

    /**
     * args[0] is the output directory for the generated sources; calling this without an argument
     * throws ArrayIndexOutOfBoundsException before anything is written.
     */
    public static void main(String[] args) throws Exception {
        new DaoGenerator().generateAll(createSchema(), args[0]);
    }

    /**
     * Only builds and returns the model, so it can be inspected without writing files; every
     * entity must be added before a relation names it.
     */
    public static Schema createSchema() {
        // Generated entities and DAOs all land in this package, since no separate DAO package is
        // set.
        Schema schema = new Schema(VERSION, "com.evlalin.steden.data");

        // Shared picture record that Venue, Coupon, CinemaMovie, HelpItem, AppData, MatchClub,
        // VacatureContact and ImageRelation all reach through the to-one relations defined at the
        // end.
        Entity image = schema.addEntity("Image");
        image.addIdProperty();
        image.addStringProperty("title");
        image.addStringProperty("image");
        // notNull dimensions generate primitive int fields, so an unset size is 0, never null.
        image.addIntProperty("imageHeight").notNull();
        image.addIntProperty("imageWidth").notNull();
        image.addStringProperty("thumbnail");
        image.addIntProperty("thumbnailHeight").notNull();
        image.addIntProperty("thumbnailWidth").notNull();

        Entity appView = schema.addEntity("AppView");
        appView.addIdProperty();
        // The handle is kept because todaySubViewRelations joins on this string, not on the Long
        // id.
        Property appViewIdentifier = appView.addStringProperty("identifier").getProperty();
        appView.addStringProperty("icon");
        appView.addStringProperty("url");
        appView.addStringProperty("parseUrl");
        appView.addStringProperty("sourceUrl");
        appView.addStringProperty("name");
        appView.addStringProperty("subtitle");
        appView.addStringProperty("tintColor");
        appView.addStringProperty("titleColor");
        appView.addBooleanProperty("viewIsActive");
        appView.addStringProperty("infoText");
        appView.addLongProperty("defaultOrder");
        // defaultOrder above stays a boxed Long that may be null, while customOrder is notNull and
        // so a primitive long.
        appView.addLongProperty("customOrder").notNull();
        appView.addBooleanProperty("canDisableView");
        appView.addBooleanProperty("defaultOnHome");
        appView.addBooleanProperty("pushEnabled").notNull();
        appView.addBooleanProperty("importantView");
        appView.addBooleanProperty("onlyOnHome");
        appView.addBooleanProperty("smallView");
        appView.addBooleanProperty("showTitle").notNull();
        appView.addStringProperty("viewImage");
        appView.addStringProperty("viewType");
        appView.addStringProperty("subviewType");
        appView.addStringProperty("webUrl");
        appView.addStringProperty("radioStream");
        appView.addStringProperty("radioStreamHigh");
        appView.addStringProperty("parseForecastUrl");
        appView.addStringProperty("forecastSourceUrl");
        appView.addStringProperty("isChildViewOf");
        appView.addStringProperty("infoYoutubeId");
        appView.addBooleanProperty("hideNavigation").notNull();
        appView.addDoubleProperty("latitude");
        appView.addDoubleProperty("longitude");
        appView.addDoubleProperty("zoomlevel");
        // These three handles are the foreign keys of the preload, currentWeather and match
        // to-ones below; each is boxed, so a view may have none of them.
        Property appViewPreloadId = appView.addLongProperty("preloadId").getProperty();
        Property appViewCurrentWeatherId = appView.addLongProperty("currentWeatherId").getProperty();
        Property appViewMatchId = appView.addLongProperty("matchId").getProperty();

        // Built from four strings, so no Long id: the app's identifier is the key insertOrReplace uses
        Entity viewApp = schema.addEntity("ViewApp");
        // With no addIdProperty call, the generated DAO is keyed by this String, so two rows with
        // the same identifier cannot coexist.
        viewApp.addStringProperty("identifier").primaryKey();
        viewApp.addStringProperty("parentView");
        viewApp.addStringProperty("name");
        viewApp.addStringProperty("language");

        // Holds script text; AppView and Venue reach it through their preloadId columns, and it
        // reaches its cookies through CookieRelation rows.
        Entity preload = schema.addEntity("Preload");
        preload.addIdProperty();
        preload.addStringProperty("javascript");

        Entity adGroup = schema.addEntity("AdGroup");
        adGroup.addIdProperty();
        adGroup.addLongProperty("position");
        adGroup.addStringProperty("parentIdentifier");
        adGroup.addStringProperty("title");

        Entity adGroupViewLink = schema.addEntity("AdGroupViewLink");
        adGroupViewLink.addIdProperty();
        adGroupViewLink.addStringProperty("viewIdentifier");
        // notNull makes this foreign key a primitive long, so every link row carries a group id;
        // it backs AdGroup.viewLinks.
        Property adGroupViewLinkAdGroupId = adGroupViewLink.addLongProperty("adGroupId").notNull().getProperty();
        // Active entities get the session-bound delete, update and refresh methods in their
        // generated class.
        adGroupViewLink.setActive(true);

        Entity cookie = schema.addEntity("Cookie");
        cookie.addIdProperty();
        cookie.addStringProperty("path");
        cookie.addStringProperty("originUrl");
        cookie.addStringProperty("value");
        cookie.addStringProperty("name");
        cookie.addStringProperty("domain");

        // ApiDataParser compares these ids with == against Long cookie ids: primitives here
        Entity cookieRelation = schema.addEntity("CookieRelation");
        cookieRelation.addIdProperty();
        // cookieId drives the cookie to-one and preLoadId the Preload.cookieRelations list, so
        // each row ties one cookie to one preload.
        Property cookieRelationCookieId = cookieRelation.addLongProperty("cookieId").notNull().getProperty();
        Property cookieRelationPreLoadId = cookieRelation.addLongProperty("preLoadId").notNull().getProperty();

        // Has no to-one back to AppView; its rows are listed under the AppView whose identifier
        // equals their viewIdentifier.
        Entity todayViewRelation = schema.addEntity("TodayViewRelation");
        todayViewRelation.addIdProperty();
        Property todayViewRelationViewIdentifier = todayViewRelation.addStringProperty("viewIdentifier").getProperty();
        todayViewRelation.addStringProperty("subViewIdentifier");

        // viewIdentifier here is a plain column with no relation on it; the preload, icon,
        // categoryIcon, images, movies and buttons are the relations wired below.
        Entity venue = schema.addEntity("Venue");
        venue.addIdProperty();
        venue.addStringProperty("viewIdentifier");
        venue.addStringProperty("address");
        venue.addStringProperty("city");
        venue.addStringProperty("country");
        venue.addStringProperty("description");
        venue.addStringProperty("email");
        venue.addStringProperty("name");
        venue.addStringProperty("phone");
        venue.addStringProperty("url");
        venue.addStringProperty("shareText");
        venue.addStringProperty("shareUrl");
        venue.addLongProperty("stars");
        venue.addStringProperty("website");
        venue.addStringProperty("zipcode");
        venue.addDoubleProperty("latitude");
        venue.addDoubleProperty("longitude");
        venue.addStringProperty("facebookId");
        venue.addStringProperty("facebookUrl");
        venue.addStringProperty("twitterHandle");
        venue.addStringProperty("twitterUrl");
        venue.addStringProperty("publicTransit");
        venue.addStringProperty("infoText");
        venue.addStringProperty("bookUrl");
        // webOnly is the only notNull column of Venue, so it is a primitive boolean; the other
        // numbers and flags stay boxed and may be null.
        venue.addBooleanProperty("webOnly").notNull();
        venue.addLongProperty("freeSpaces");
        venue.addStringProperty("menuUrl");
        venue.addLongProperty("order");
        venue.addStringProperty("infoYoutubeId");
        Property venuePreloadId = venue.addLongProperty("preloadId").getProperty();
        // iconId and categoryIconId both point at Image, so the two to-ones need distinct names
        // and distinct key columns.
        Property venueIconId = venue.addLongProperty("iconId").getProperty();
        venue.addStringProperty("category");
        Property venueCategoryIconId = venue.addLongProperty("categoryIconId").getProperty();

        // A single table for pictures attached to several kinds of item: Venue, CityAppItem,
        // AppData and NewsItem each list the rows whose itemId equals their own id.
        Entity imageRelation = schema.addEntity("ImageRelation");
        imageRelation.addIdProperty();
        imageRelation.addStringProperty("viewIdentifier");
        Property imageRelationItemId = imageRelation.addLongProperty("itemId").notNull().getProperty();
        // Both keys are notNull primitives; imageId feeds the image to-one getter.
        Property imageRelationImageId = imageRelation.addLongProperty("imageId").notNull().getProperty();

        Entity openingHours = schema.addEntity("OpeningHours");
        openingHours.addIdProperty();
        openingHours.addStringProperty("viewIdentifier");
        openingHours.addLongProperty("venueId").notNull();
        openingHours.addBooleanProperty("closed").notNull();
        // venueId, closed and day are notNull primitives, and no relation is built on venueId;
        // start and end are kept as text, not as Date columns.
        openingHours.addLongProperty("day").notNull();
        openingHours.addStringProperty("start");
        openingHours.addStringProperty("end");
        openingHours.setActive(true);

        Entity venueButton = schema.addEntity("VenueButton");
        venueButton.addIdProperty();
        // Foreign key of Venue.venueButtons; because it is notNull, every button carries a venue
        // id.
        Property venueButtonVenueId = venueButton.addLongProperty("venueId").notNull().getProperty();
        venueButton.addStringProperty("value");
        venueButton.addStringProperty("action");
        venueButton.addStringProperty("label");
        venueButton.addStringProperty("icon");
        venueButton.addLongProperty("order");

        Entity coupon = schema.addEntity("Coupon");
        coupon.addIdProperty();
        coupon.addStringProperty("title");
        coupon.addStringProperty("description");
        coupon.addStringProperty("couponCode");
        coupon.addStringProperty("viewIdentifier");
        coupon.addLongProperty("itemId");
        // itemId above is a plain nullable column with no relation; only couponImageId is wired,
        // to the couponImage getter.
        Property couponImageId = coupon.addLongProperty("couponImageId").getProperty();

        Entity weather = schema.addEntity("Weather");
        weather.addIdProperty();
        weather.addStringProperty("city");
        weather.addStringProperty("viewIdentifier");
        weather.addStringProperty("country");
        // Date properties become java.util.Date fields, which greenDAO stores as millisecond
        // INTEGER columns.
        weather.addDateProperty("date");
        weather.addStringProperty("description");
        weather.addStringProperty("guid");
        weather.addStringProperty("icon");
        weather.addDoubleProperty("temperature");
        weather.addDoubleProperty("temperatureMax");
        weather.addDoubleProperty("temperatureMin");
        weather.addStringProperty("title");
        weather.addDoubleProperty("temperatureDay");
        weather.addDoubleProperty("temperatureEvening");
        weather.addDoubleProperty("temperatureMorning");
        weather.addDoubleProperty("temperatureNight");

        Entity cinemaMovie = schema.addEntity("CinemaMovie");
        cinemaMovie.addIdProperty();
        cinemaMovie.addDateProperty("date");
        cinemaMovie.addLongProperty("rating").notNull();
        cinemaMovie.addStringProperty("ticketUrl");
        cinemaMovie.addStringProperty("title");
        // rating is notNull and therefore a primitive long; posterId feeds the poster to-one.
        Property cinemaMoviePosterId = cinemaMovie.addLongProperty("posterId").getProperty();

        Entity movieRelation = schema.addEntity("MovieRelation");
        movieRelation.addIdProperty();
        movieRelation.addStringProperty("viewIdentifier");
        // cinemaId is the foreign key of Venue.movieRelations, so the cinema side is a Venue;
        // movieId is a plain primitive with no relation here.
        Property movieRelationCinemaId = movieRelation.addLongProperty("cinemaId").notNull().getProperty();
        movieRelation.addLongProperty("movieId").notNull();
        movieRelation.setActive(true);

        Entity p2000Item = schema.addEntity("P2000Item");
        p2000Item.addIdProperty();
        p2000Item.addStringProperty("viewIdentifier");
        p2000Item.addStringProperty("title");
        p2000Item.addDateProperty("date");
        p2000Item.addStringProperty("description");
        p2000Item.addStringProperty("url");
        p2000Item.addDoubleProperty("latitude");
        p2000Item.addDoubleProperty("longitude");
        p2000Item.addStringProperty("infoText");

        Entity cityAppItem = schema.addEntity("CityAppItem");
        cityAppItem.addIdProperty();
        cityAppItem.addStringProperty("viewIdentifier");
        cityAppItem.addStringProperty("identifier");
        cityAppItem.addStringProperty("appStoreId");
        cityAppItem.addStringProperty("description");
        cityAppItem.addStringProperty("googlePlayId");
        cityAppItem.addStringProperty("name");
        // latitude and longitude are notNull doubles here, unlike in Venue and AppData, so they
        // read as 0.0 when unset instead of null.
        cityAppItem.addDoubleProperty("latitude").notNull();
        cityAppItem.addDoubleProperty("longitude").notNull();
        cityAppItem.addStringProperty("infoText");
        // iconId is a plain column; imageRelations is the only relation wired for this entity.
        cityAppItem.addLongProperty("iconId");

        // Plain columns only; no relation touches ContactData.
        Entity contactData = schema.addEntity("ContactData");
        contactData.addIdProperty();
        contactData.addStringProperty("viewIdentifier");
        contactData.addStringProperty("address");
        contactData.addStringProperty("city");
        contactData.addStringProperty("country");
        contactData.addStringProperty("description");
        contactData.addStringProperty("email");
        contactData.addStringProperty("facebookId");
        contactData.addStringProperty("facebookUrl");
        contactData.addStringProperty("firstName");
        contactData.addStringProperty("function");
        contactData.addStringProperty("lastName");
        contactData.addStringProperty("phone");
        contactData.addStringProperty("twitterHandle");
        contactData.addStringProperty("twitterUrl");
        contactData.addStringProperty("website");
        contactData.addStringProperty("zipcode");

        Entity helpItem = schema.addEntity("HelpItem");
        helpItem.addStringProperty("title");
        helpItem.addStringProperty("text");
        helpItem.addBooleanProperty("didYouKnow");
        // Added after three other columns, so id is the fourth column and the fourth argument of
        // the generated full constructor.
        helpItem.addIdProperty();
        helpItem.addStringProperty("position");
        helpItem.addStringProperty("imageSize");
        helpItem.addLongProperty("order");
        helpItem.addStringProperty("backgroundColor");
        helpItem.addStringProperty("textColor");
        Property helpItemImageId = helpItem.addLongProperty("imageId").getProperty();
        Property helpItemBackgroundImageId = helpItem.addLongProperty("backgroundImageId").getProperty();

        Entity appData = schema.addEntity("AppData");
        appData.addIdProperty();
        appData.addStringProperty("identifier");
        appData.addStringProperty("name");
        appData.addStringProperty("description");
        appData.addBooleanProperty("isProvince").notNull();
        appData.addStringProperty("gan");
        appData.addStringProperty("country");
        appData.addDoubleProperty("longitude");
        appData.addDoubleProperty("latitude");
        // notNull, unlike the other image foreign keys, so the generated field is a primitive long
        // and the image to-one always has a key to resolve.
        Property appDataImageId = appData.addLongProperty("imageId").notNull().getProperty();

        Entity languageAppData = schema.addEntity("LanguageAppData");
        languageAppData.addIdProperty();
        languageAppData.addStringProperty("identifier");
        languageAppData.addStringProperty("name");
        languageAppData.addStringProperty("language");
        languageAppData.addBooleanProperty("isDefault").notNull();
        languageAppData.addStringProperty("gan");

        // Its only relation is imageRelations, matched through ImageRelation.itemId.
        Entity newsItem = schema.addEntity("NewsItem");
        newsItem.addIdProperty();
        newsItem.addStringProperty("viewIdentifier");
        newsItem.addStringProperty("title");
        newsItem.addStringProperty("author");
        newsItem.addDateProperty("date");
        newsItem.addStringProperty("guid");
        newsItem.addStringProperty("description");
        newsItem.addStringProperty("url");
        newsItem.addStringProperty("content");
        newsItem.addStringProperty("category");
        newsItem.addStringProperty("parseUrl");
        newsItem.addStringProperty("shareText");
        newsItem.addStringProperty("shareUrl");

        Entity matchClub = schema.addEntity("MatchClub");
        matchClub.addIdProperty();
        matchClub.addStringProperty("name");
        // logoId feeds the logo to-one; a club without a logo keeps it null.
        Property matchClubLogoId = matchClub.addLongProperty("logoId").getProperty();

        Entity match = schema.addEntity("Match");
        match.addIdProperty();
        match.addStringProperty("viewIdentifier");
        match.addDateProperty("startDate");
        match.addDateProperty("endDate");
        match.addStringProperty("location");
        // Both team keys target MatchClub, so each to-one below carries its own name and column.
        Property matchHomeTeamId = match.addLongProperty("homeTeamId").getProperty();
        Property matchAwayTeamId = match.addLongProperty("awayTeamId").getProperty();

        Entity agendaItem = schema.addEntity("AgendaItem");
        agendaItem.addIdProperty();
        agendaItem.addStringProperty("viewIdentifier");
        agendaItem.addStringProperty("title");
        agendaItem.addStringProperty("author");
        agendaItem.addDateProperty("startDate");
        agendaItem.addDateProperty("endDate");
        // startTime and endTime are Date columns separate from startDate and endDate.
        agendaItem.addDateProperty("startTime");
        agendaItem.addDateProperty("endTime");
        agendaItem.addStringProperty("guid");
        agendaItem.addStringProperty("location");
        agendaItem.addStringProperty("description");
        agendaItem.addStringProperty("content");
        agendaItem.addStringProperty("url");
        agendaItem.addStringProperty("parseUrl");
        agendaItem.addStringProperty("shareText");
        agendaItem.addStringProperty("shareUrl");
        agendaItem.addStringProperty("ticketUrl");
        agendaItem.addStringProperty("price");
        agendaItem.addStringProperty("flag");
        // promotion and lastMinute are notNull, so both generate primitive booleans.
        agendaItem.addBooleanProperty("promotion").notNull();
        agendaItem.addBooleanProperty("lastMinute").notNull();

        Entity vacature = schema.addEntity("Vacature");
        vacature.addIdProperty();
        vacature.addStringProperty("viewIdentifier");
        vacature.addStringProperty("identifier");
        vacature.addStringProperty("applyLinkedinUrl");
        vacature.addStringProperty("applyManualUrl");
        vacature.addStringProperty("applyUrl");
        vacature.addStringProperty("category");
        vacature.addStringProperty("criteria");
        vacature.addStringProperty("description");
        vacature.addStringProperty("salaryBenefits");
        vacature.addStringProperty("shortDescription");
        vacature.addStringProperty("title");
        vacature.addStringProperty("url");
        vacature.addDateProperty("publishStartDate");
        vacature.addDateProperty("publishEndDate");
        vacature.addDateProperty("startDate");
        vacature.addStringProperty("shareText");
        vacature.addStringProperty("shareUrl");
        vacature.addStringProperty("youtubeVideo");
        vacature.addStringProperty("youtubeVideoId");
        vacature.addLongProperty("sort");
        // company, contact and location are to-ones through these three boxed keys, so a vacancy
        // may lack any of them.
        Property vacatureCompanyId = vacature.addLongProperty("companyId").getProperty();
        Property vacatureContactId = vacature.addLongProperty("contactId").getProperty();
        Property vacatureLocationId = vacature.addLongProperty("locationId").getProperty();

        Entity vacatureMatchCriteria = schema.addEntity("VacatureMatchCriteria");
        vacatureMatchCriteria.addIdProperty();
        vacatureMatchCriteria.addStringProperty("identifier");
        vacatureMatchCriteria.addStringProperty("name");
        vacatureMatchCriteria.addStringProperty("value");
        vacatureMatchCriteria.addStringProperty("type");

        Entity vacatureMatchRelation = schema.addEntity("VacatureMatchRelation");
        vacatureMatchRelation.addIdProperty();
        // vacatureId backs Vacature.matchCriteriaRelations; matchCriteriaId is a plain primitive
        // with no to-one to VacatureMatchCriteria.
        Property vacatureMatchRelationVacatureId = vacatureMatchRelation.addLongProperty("vacatureId").notNull().getProperty();
        vacatureMatchRelation.addLongProperty("matchCriteriaId").notNull();

        Entity vacatureCompany = schema.addEntity("VacatureCompany");
        vacatureCompany.addIdProperty();
        vacatureCompany.addStringProperty("identifier");
        vacatureCompany.addStringProperty("name");
        vacatureCompany.addStringProperty("profile");
        vacatureCompany.addStringProperty("culture");

        Entity vacatureContact = schema.addEntity("VacatureContact");
        vacatureContact.addIdProperty();
        vacatureContact.addStringProperty("identifier");
        vacatureContact.addStringProperty("name");
        vacatureContact.addStringProperty("phone");
        vacatureContact.addStringProperty("email");
        vacatureContact.addStringProperty("facebook");
        vacatureContact.addStringProperty("function");
        vacatureContact.addStringProperty("twitter");
        vacatureContact.addStringProperty("linkedin");
        // photoId feeds the photo to-one to Image.
        Property vacatureContactPhotoId = vacatureContact.addLongProperty("photoId").getProperty();

        Entity vacatureLocation = schema.addEntity("VacatureLocation");
        vacatureLocation.addIdProperty();
        vacatureLocation.addStringProperty("identifier");
        vacatureLocation.addStringProperty("address");
        vacatureLocation.addStringProperty("city");
        vacatureLocation.addStringProperty("country");
        vacatureLocation.addStringProperty("state");
        vacatureLocation.addStringProperty("zipCode");
        // Coordinates here are boxed Doubles, so a location may have none.
        vacatureLocation.addDoubleProperty("geoLatitude");
        vacatureLocation.addDoubleProperty("geoLongitude");

        // Relations, by the getter names the code calls
        appView.addToOne(weather, appViewCurrentWeatherId, "currentWeather");
        // Each to-one adds a getter with the given name that loads the target by its key on first
        // call and caches it on the entity until the key changes.
        appView.addToOne(match, appViewMatchId, "match");
        appView.addToOne(preload, appViewPreloadId, "preload");
        // This addToMany form joins AppView.identifier to TodayViewRelation.viewIdentifier instead
        // of the id and takes no name, so setName names the getter.
        ToMany todaySubViewRelations = appView.addToMany(appViewIdentifier, todayViewRelation, todayViewRelationViewIdentifier);
        todaySubViewRelations.setName("todaySubViewRelations");

        // To-many lists are loaded on first access and cached on the entity; their generated reset
        // methods clear the cache.
        preload.addToMany(cookieRelation, cookieRelationPreLoadId, "cookieRelations");
        adGroup.addToMany(adGroupViewLink, adGroupViewLinkAdGroupId, "viewLinks");
        cookieRelation.addToOne(cookie, cookieRelationCookieId, "cookie");

        venue.addToOne(preload, venuePreloadId, "preload");
        venue.addToOne(image, venueIconId, "icon");
        venue.addToOne(image, venueCategoryIconId, "categoryIcon");
        // The same itemId handle backs the imageRelations lists of CityAppItem, AppData and
        // NewsItem further down.
        venue.addToMany(imageRelation, imageRelationItemId, "imageRelations");
        venue.addToMany(movieRelation, movieRelationCinemaId, "movieRelations");
        venue.addToMany(venueButton, venueButtonVenueId, "venueButtons");

        imageRelation.addToOne(image, imageRelationImageId, "image");
        coupon.addToOne(image, couponImageId, "couponImage");
        cinemaMovie.addToOne(image, cinemaMoviePosterId, "poster");
        cityAppItem.addToMany(imageRelation, imageRelationItemId, "imageRelations");

        helpItem.addToOne(image, helpItemImageId, "image");
        // Two to-ones from HelpItem to Image, told apart by name and key column.
        helpItem.addToOne(image, helpItemBackgroundImageId, "backgroundImage");

        appData.addToOne(image, appDataImageId, "image");
        appData.addToMany(imageRelation, imageRelationItemId, "imageRelations");
        newsItem.addToMany(imageRelation, imageRelationItemId, "imageRelations");

        matchClub.addToOne(image, matchClubLogoId, "logo");
        match.addToOne(matchClub, matchHomeTeamId, "homeTeam");
        match.addToOne(matchClub, matchAwayTeamId, "awayTeam");

        vacature.addToOne(vacatureCompany, vacatureCompanyId, "company");
        vacature.addToOne(vacatureContact, vacatureContactId, "contact");
        vacature.addToOne(vacatureLocation, vacatureLocationId, "location");
        // The only to-many of Vacature; the criteria themselves are reached through each
        // relation's matchCriteriaId.
        vacature.addToMany(vacatureMatchRelation, vacatureMatchRelationVacatureId, "matchCriteriaRelations");
        vacatureContact.addToOne(image, vacatureContactPhotoId, "photo");

        return schema;
    }
}
