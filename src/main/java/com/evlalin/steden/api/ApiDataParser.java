/*
 * Turns JSON responses from the content API into greenDAO rows and keeps the stored data in step
 * with each response. parseView picks a result class from the view's type and subtype, then calls
 * the matching save methods. Each save method maps a DTO to an entity, inserts or replaces it by
 * id, and saves its nested images, relations and child objects. Stale rows are either cleared
 * before saving or, on first pages, pruned afterwards against the items just received. The import
 * methods do the same for config, help, cities and languages, and finished parses and imports post
 * an AppEvent to the event bus on the main thread. requestViewData is the network entry point: it
 * posts a signed multipart request and hands a successful body to parseView.
 */
package com.evlalin.steden.api;

import android.os.Handler;
import android.os.Looper;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.CacheControl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.CityConfig;
import com.evlalin.steden.api.dto.Result;
import com.evlalin.steden.api.dto.result.AgendaViewResult;
import com.evlalin.steden.api.dto.result.CitiesResult;
import com.evlalin.steden.api.dto.result.CityAppViewResult;
import com.evlalin.steden.api.dto.result.ConfigResult;
import com.evlalin.steden.api.dto.result.ContactViewResult;
import com.evlalin.steden.api.dto.result.HelpResult;
import com.evlalin.steden.api.dto.result.LanguageResult;
import com.evlalin.steden.api.dto.result.NieuwsViewResult;
import com.evlalin.steden.api.dto.result.P2000ViewResult;
import com.evlalin.steden.api.dto.result.VacatureViewResult;
import com.evlalin.steden.api.dto.result.VenueViewResult;
import com.evlalin.steden.api.dto.result.WeatherViewResult;
import com.evlalin.steden.api.dto.result.WedstrijdViewResult;
import com.evlalin.steden.api.dto.schema.AdGroupDto;
import com.evlalin.steden.api.dto.schema.AgendaItemDto;
import com.evlalin.steden.api.dto.schema.AppDataDto;
import com.evlalin.steden.api.dto.schema.CityAppItemDto;
import com.evlalin.steden.api.dto.schema.ContactDto;
import com.evlalin.steden.api.dto.schema.CookieDto;
import com.evlalin.steden.api.dto.schema.CouponDto;
import com.evlalin.steden.api.dto.schema.HelpItemDto;
import com.evlalin.steden.api.dto.schema.ImageDto;
import com.evlalin.steden.api.dto.schema.LanguageDataDto;
import com.evlalin.steden.api.dto.schema.MatchClubDto;
import com.evlalin.steden.api.dto.schema.MatchDto;
import com.evlalin.steden.api.dto.schema.MovieDto;
import com.evlalin.steden.api.dto.schema.NewsItemDto;
import com.evlalin.steden.api.dto.schema.OpeningHoursDto;
import com.evlalin.steden.api.dto.schema.P2000ItemDto;
import com.evlalin.steden.api.dto.schema.PreloadDto;
import com.evlalin.steden.api.dto.schema.VacatureCompanyDto;
import com.evlalin.steden.api.dto.schema.VacatureContactDto;
import com.evlalin.steden.api.dto.schema.VacatureDto;
import com.evlalin.steden.api.dto.schema.VacatureLocationDto;
import com.evlalin.steden.api.dto.schema.VacatureMatchCriteriaDto;
import com.evlalin.steden.api.dto.schema.VenueButtonDto;
import com.evlalin.steden.api.dto.schema.VenueDto;
import com.evlalin.steden.api.dto.schema.ViewAppDto;
import com.evlalin.steden.api.dto.schema.ViewDto;
import com.evlalin.steden.api.dto.schema.WeatherDto;
import com.evlalin.steden.data.AdGroup;
import com.evlalin.steden.data.AdGroupDao;
import com.evlalin.steden.data.AdGroupViewLink;
import com.evlalin.steden.data.AdGroupViewLinkDao;
import com.evlalin.steden.data.AgendaItem;
import com.evlalin.steden.data.AppData;
import com.evlalin.steden.data.AppDataDao;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.data.AppViewDao;
import com.evlalin.steden.data.CinemaMovie;
import com.evlalin.steden.data.CityAppItem;
import com.evlalin.steden.data.ContactData;
import com.evlalin.steden.data.Cookie;
import com.evlalin.steden.data.CookieRelation;
import com.evlalin.steden.data.CookieRelationDao;
import com.evlalin.steden.data.Coupon;
import com.evlalin.steden.data.HelpItem;
import com.evlalin.steden.data.Image;
import com.evlalin.steden.data.ImageRelation;
import com.evlalin.steden.data.LanguageAppData;
import com.evlalin.steden.data.LanguageAppDataDao;
import com.evlalin.steden.data.Match;
import com.evlalin.steden.data.MatchClub;
import com.evlalin.steden.data.MovieRelation;
import com.evlalin.steden.data.MovieRelationDao;
import com.evlalin.steden.data.NewsItem;
import com.evlalin.steden.data.OpeningHours;
import com.evlalin.steden.data.P2000Item;
import com.evlalin.steden.data.Preload;
import com.evlalin.steden.data.TodayViewRelation;
import com.evlalin.steden.data.TodayViewRelationDao;
import com.evlalin.steden.data.Vacature;
import com.evlalin.steden.data.VacatureCompany;
import com.evlalin.steden.data.VacatureContact;
import com.evlalin.steden.data.VacatureLocation;
import com.evlalin.steden.data.VacatureMatchCriteria;
import com.evlalin.steden.data.VacatureMatchRelation;
import com.evlalin.steden.data.Venue;
import com.evlalin.steden.data.VenueButton;
import com.evlalin.steden.data.ViewApp;
import com.evlalin.steden.data.Weather;
import com.evlalin.steden.util.AppPrefs;
import com.evlalin.steden.util.DatabaseHelper;
import com.evlalin.steden.util.StringUtils;
import com.evlalin.steden.util.ViewType;
import com.evlalin.steden.util.ViewType.SubviewType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Filters/parses the data from a CityApp content site
 */
public class ApiDataParser {

	/**
	 * Returns the parsed result object for the view, or null for the today view, for an unknown
	 * type or subtype, or when parsing or saving throws. currentPage 0 marks the first page, which
	 * is the only page that prunes stored rows missing from the response.
	 */
	public static Result parseView(AppView currentView, int currentPage, final String response, Long skipParts) {
		// Bit 0 of skipParts limits the news, agenda and match branches to their item lists,
		// skipping coupons and the featured match. Example: skipParts 1 gives 1 & 1 = 1, so true;
		// 2 gives 2 & 1 = 0, and null gives false.
		final boolean parseItemsOnly = skipParts != null && ((skipParts) & 1) != 0;
		ViewType viewType = ViewType.parseViewType(currentView.getViewType());
		SubviewType subviewType = SubviewType.parseSubviewType(currentView.getSubviewType());

		// Locations, a single location, and the default or free/occupied map all share the venue
		// payload and its save path.
		if (viewType == ViewType.LOCATIONS || viewType == ViewType.LOCATION || (viewType == ViewType.MAP && (subviewType == SubviewType.FREE_OCCUPIED || subviewType == SubviewType.DEFAULT))) {
			try {
                final VenueViewResult venueViewResult = ContentApi.getGson().fromJson(response, VenueViewResult.class);

                // View-level coupons are cleared and rewritten on every page, while a venue's own
                // coupons are handled inside saveVenue.
                ViewDataUtils.deleteCouponsWithoutItem(currentView.getIdentifier());
                for (final CouponDto couponDto : venueViewResult.getCoupons()) {
                    saveCoupon(couponDto, currentView.getIdentifier());
                }

                for (final VenueDto venueDto : venueViewResult.getItems()) {
                    saveVenue(venueDto, currentView);
                }
                
                // Pruning against the received items runs only on the first page. Later pages only
                // add or replace, so page 1 returning venue 3 leaves venues 1 and 2 from page 0 in
                // place.
                if (currentPage == 0) {
                    ViewDataUtils.deleteVenuesNotIn(currentView.getIdentifier(), venueViewResult.getItems());
                }

                // VIEW_PARSED is queued only after all rows for the page are written, so listeners
                // that reload see the complete page.
                notifyViewParsed(currentView);
                return venueViewResult;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
		} else if (viewType == ViewType.P2000) {
			try {
                final P2000ViewResult p2000ViewResult = ContentApi.getGson().fromJson(response, P2000ViewResult.class);

                ViewDataUtils.deleteCouponsWithoutItem(currentView.getIdentifier());
                for (final CouponDto couponDto : p2000ViewResult.getCoupons()) {
                    saveCoupon(couponDto, currentView.getIdentifier());
                }

                for (final P2000ItemDto p2000ItemDto : p2000ViewResult.getItems()) {
                    saveP2000Item(p2000ItemDto, currentView);
                }

                notifyViewParsed(currentView);
                return p2000ViewResult;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
		} else if (viewType == ViewType.WEER) {
			try {
				final WeatherViewResult weatherViewResult = ContentApi.getGson().fromJson(response, WeatherViewResult.class);

                ViewDataUtils.deleteCouponsWithoutItem(currentView.getIdentifier());
                for (final CouponDto couponDto : weatherViewResult.getCoupons()) {
                    saveCoupon(couponDto, currentView.getIdentifier());
                }

                // Weather rows for the view are cleared before the current entry and forecast are
                // written, so the id recorded on the view below belongs to a freshly stored row.
                ViewDataUtils.deleteWeather(currentView.getIdentifier());

                // The view keeps the id of the current weather row, and -1 marks that the response
                // had no current entry or its save failed. update() then persists that id on the
                // view row.
                Weather currentWeather = saveWeather(weatherViewResult.getCurrent(), currentView.getIdentifier());
                if (currentWeather != null) {
                    currentView.setCurrentWeatherId(currentWeather.getId());
                } else {
                    currentView.setCurrentWeatherId((long) -1);
                }
                currentView.update();

                for (final WeatherDto weatherDto : weatherViewResult.getForecast()) {
                    saveWeather(weatherDto, currentView.getIdentifier());
                }

                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            CityApp.getEventBus().post(new AppEvent(AppEvent.EventType.WEATHER_UPDATED));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                notifyViewParsed(currentView);
                return weatherViewResult;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
		} else if (viewType == ViewType.MAP && subviewType == SubviewType.APPS) {
			try {
                final CityAppViewResult cityAppViewResult = ContentApi.getGson().fromJson(response, CityAppViewResult.class);

                ViewDataUtils.deleteCityAppItems(currentView.getIdentifier());

                for (final CityAppItemDto cityAppItemDto : cityAppViewResult.getItems()) {
                    saveCityAppItem(cityAppItemDto, currentView);
                }

                notifyViewParsed(currentView);
                return cityAppViewResult;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
		} else if (viewType == ViewType.CONTACTEN) {
			try {
                final ContactViewResult contactViewResult = ContentApi.getGson().fromJson(response, ContactViewResult.class);

                ViewDataUtils.deleteContactData(currentView.getIdentifier());

                for (final ContactDto contactDto : contactViewResult.getItems()) {
                    saveContact(contactDto, currentView);
                }
                
                notifyViewParsed(currentView);
                return contactViewResult;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
		} else if (viewType == ViewType.NIEUWS) {
			try {
                final NieuwsViewResult nieuwsViewResult = ContentApi.getGson().fromJson(response, NieuwsViewResult.class);

                // When only items are parsed, as for today-view sub-views, the coupons and the
                // featured match are left as they are.
                if (!parseItemsOnly) {
                    ViewDataUtils.deleteCouponsWithoutItem(currentView.getIdentifier());
                    for (final CouponDto couponDto : nieuwsViewResult.getCoupons()) {
                        saveCoupon(couponDto, currentView.getIdentifier());
                    }

                    // saveMatch ignores a null match, but the id is copied to the view only when a
                    // match is present, so an absent match leaves the view's previous match id
                    // unchanged.
                    saveMatch(nieuwsViewResult.getWedstrijd(), currentView);
                    if (nieuwsViewResult.getWedstrijd() != null) {
                        currentView.setMatchId(nieuwsViewResult.getWedstrijd().getId());
                        currentView.update();
                    }
                }

                for (final NewsItemDto newsItemDto : nieuwsViewResult.getItems()) {
                    saveNewsItem(newsItemDto, currentView);
                }

                if (currentPage == 0) {
                    // As with venues, news items are pruned against the received list only on the
                    // first page.
                    ViewDataUtils.deleteNewsNotIn(currentView.getIdentifier(), (List) nieuwsViewResult.getItems());
                }

                notifyViewParsed(currentView);
                return nieuwsViewResult;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
		} else if (viewType == ViewType.AGENDA) {
			try {
                final AgendaViewResult agendaViewResult = ContentApi.getGson().fromJson(response, AgendaViewResult.class);

                if (!parseItemsOnly) {
                    ViewDataUtils.deleteCouponsWithoutItem(currentView.getIdentifier());
                    for (final CouponDto couponDto : agendaViewResult.getCoupons()) {
                        saveCoupon(couponDto, currentView.getIdentifier());
                    }
                }

                for (final AgendaItemDto agendaItemDto : agendaViewResult.getItems()) {
                    saveAgendaItem(agendaItemDto, currentView);
                }
                
                if (currentPage == 0) {
                    ViewDataUtils.deleteAgendaNotIn(currentView.getIdentifier(), (List) agendaViewResult.getItems());
                }

                notifyViewParsed(currentView);
                return agendaViewResult;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
		} else if (viewType == ViewType.WEDSTRIJD) {
			try {
                final WedstrijdViewResult wedstrijdViewResult = ContentApi.getGson().fromJson(response, WedstrijdViewResult.class);

                if (!parseItemsOnly) {
                    ViewDataUtils.deleteCouponsWithoutItem(currentView.getIdentifier());
                    for (final CouponDto couponDto : wedstrijdViewResult.getCoupons()) {
                        saveCoupon(couponDto, currentView.getIdentifier());
                    }
                }

                for (final MatchDto matchDto : wedstrijdViewResult.getItems()) {
                    saveMatch(matchDto, currentView);
                }
                
                if (currentPage == 0) {
                    ViewDataUtils.deleteMatchesNotIn(currentView.getIdentifier(), wedstrijdViewResult.getItems());
                }

                notifyViewParsed(currentView);
                return wedstrijdViewResult;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
		} else if (viewType == ViewType.VACATURES) {
			try {
                final VacatureViewResult vacatureViewResult = ContentApi.getGson().fromJson(response, VacatureViewResult.class);

                if (currentPage == 0) {
                    ViewDataUtils.deleteVacatures(currentView.getIdentifier());
                }

                for (final VacatureDto vacatureDto : vacatureViewResult.getItems()) {
                    saveVacature(vacatureDto, currentView);
                }

                notifyViewParsed(currentView);
                return vacatureViewResult;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
		} else if (viewType == ViewType.VANDAAG) {
			try {
                Type mapType = new TypeToken<Map<String, JsonObject>>(){}.getType();
                final Map<String, JsonObject> views = ContentApi.getGson().fromJson(response, mapType);

                List<String> todayViewIdentifiers = new LinkedList<String>();
                for (String viewIdentifier : views.keySet()) {
                    // The payload is parsed only when exactly one stored view has this identifier,
                    // but the relation is recorded even when none does.
                    List<AppView> appViews = CityApp.getDaoSession().getAppViewDao().queryBuilder()
                            .where(AppViewDao.Properties.Identifier.eq(viewIdentifier))
                            .list();

                    // saveTodayViewRelation skips the insert when the pair already exists, so
                    // repeated refreshes do not duplicate relations.
                    saveTodayViewRelation(currentView.getIdentifier(), viewIdentifier);
                    todayViewIdentifiers.add(viewIdentifier);

                    if (appViews.size() == 1) {
                        // A throw from one sub-view is caught here, so the loop goes on with the
                        // remaining identifiers.
                        try {
                            parseView(appViews.get(0), 0, views.get(viewIdentifier).toString(), (long) 1);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                // Relations to sub-views that are no longer in the response are dropped after the
                // loop, using the identifiers collected above.
                ViewDataUtils.deleteTodayRelations(currentView.getIdentifier(), todayViewIdentifiers);

                // refresh() reloads the view entity from the database before listeners are
                // notified.
                currentView.refresh();
                notifyViewParsed(currentView);
                // This branch returns null even on success, so a null result does not by itself
                // signal failure.
                return null;
            } catch (Exception ex) {
                ex.printStackTrace();
                CityApp.logError(String.format("Failed to parse data for %s/%s", currentView.getViewType().toUpperCase(), currentView.getSubviewType().toUpperCase()));
                return null;
            }
		}

		// Reached for unknown view/subview pairs, and also after any branch other than the today
		// view has caught and printed an exception.
		CityApp.logError(String.format("Failed to find a parser for %s/%s", currentView.getViewType().toUpperCase(), currentView.getSubviewType().toUpperCase()));
		return null;
	}

	/**
	 * Upserts the agenda item by its server id under the view, then rebuilds its image links.
	 * Returns the entity, or null for a null DTO or any thrown exception; in the second case the
	 * item row may already be written.
	 */
	public static AgendaItem saveAgendaItem(AgendaItemDto agendaItemDto, AppView currentView) {
		AgendaItem item = null;

		if (agendaItemDto == null) {
			return null;
		}

		try {
			item = new AgendaItem(agendaItemDto.getId(), currentView.getIdentifier(), agendaItemDto.getTitle(), agendaItemDto.getAuthor(), agendaItemDto.getStartDate(), agendaItemDto.getEndDate(), agendaItemDto.getStartTime(), agendaItemDto.getEndTime(), agendaItemDto.getGuid(), agendaItemDto.getLocation(), agendaItemDto.getDescription(), agendaItemDto.getContent(), agendaItemDto.getUrl(), agendaItemDto.getParseUrl(), agendaItemDto.getShareText(), agendaItemDto.getShareUrl(), agendaItemDto.getTicketUrl(), agendaItemDto.getPrice(), agendaItemDto.getFlag(), agendaItemDto.isPromotion(), agendaItemDto.isLastMinute());
			CityApp.getDaoSession().getAgendaItemDao().insertOrReplace(item);

            // Image relations are new rows with generated ids, so the item's old links for this
            // view are deleted first. Without this step each refresh would add another link per
            // image.
            ViewDataUtils.deleteImageRelations(currentView.getIdentifier(), agendaItemDto.getId());
            for (final ImageDto imageDto : agendaItemDto.getImages()) {
                // The image row is upserted before the relation that points at it.
                saveImage(imageDto);
                saveImageRelation(currentView.getIdentifier(), agendaItemDto.getId(), imageDto.getId());
            }
		} catch (Exception ex) {
			ex.printStackTrace();
			item = null;
		}

		return item;
	}

	/**
	 * Stores a cinema movie with its poster image id, or a null id when there is no poster. The
	 * movie row is written before the poster image itself.
	 */
	public static CinemaMovie saveMovie(MovieDto movieDto) {
		CinemaMovie movie = null;

		if (movieDto == null) {
			return null;
		}

		try {
			movie = new CinemaMovie(movieDto.getId(), movieDto.getDate(), movieDto.getRating(), movieDto.getTicketUrl(), movieDto.getTitle(), movieDto.getPoster() != null ? movieDto.getPoster().getId() : null);
			DatabaseHelper.getDaoSession(CityApp.getAppContext()).getCinemaMovieDao().insertOrReplace(movie);

			saveImage(movieDto.getPoster());
		} catch (Exception ex) {
			ex.printStackTrace();
			movie = null;
		}

		return movie;
	}

	/**
	 * Upserts a city app entry with its icon id, then saves the icon and relinks the screenshots
	 * the same way agenda images are relinked.
	 */
	public static CityAppItem saveCityAppItem(CityAppItemDto cityAppItemDto, AppView currentView) {
		CityAppItem cityAppItem = null;

		if (cityAppItemDto == null) {
			return null;
		}

		try {
			cityAppItem = new CityAppItem(
					cityAppItemDto.getId(),
					currentView.getIdentifier(),
					cityAppItemDto.getIdentifier(),
					cityAppItemDto.getAppStoreId(),
					cityAppItemDto.getDescription(),
					cityAppItemDto.getGooglePlayId(),
					cityAppItemDto.getName(),
					cityAppItemDto.getLatitude(),
					cityAppItemDto.getLongitude(),
					cityAppItemDto.getInfoText(),
					cityAppItemDto.getIcon() != null ? cityAppItemDto.getIcon().getId() : null);

			CityApp.getDaoSession().getCityAppItemDao().insertOrReplace(cityAppItem);

			saveImage(cityAppItemDto.getIcon());

            ViewDataUtils.deleteImageRelations(currentView.getIdentifier(), cityAppItemDto.getId());
            for (final ImageDto imageDto : cityAppItemDto.getScreenshots()) {
                saveImage(imageDto);
                saveImageRelation(currentView.getIdentifier(), cityAppItemDto.getId(), imageDto.getId());
            }
		} catch (Exception ex) {
			ex.printStackTrace();
			cityAppItem = null;
		}

		return cityAppItem;
	}

	/**
	 * Copies the contact fields onto a ContactData tied to the view and upserts it by id. A null
	 * DTO or a failed write gives null.
	 */
	public static ContactData saveContact(final ContactDto contactViewDto, final AppView currentView) {
		ContactData contact = null;

		if (contactViewDto == null) {
			return null;
		}

		try {
			contact = new ContactData(contactViewDto.getId(), currentView
					.getIdentifier(), contactViewDto.getAddress(), contactViewDto.getCity(),
					contactViewDto.getCountry(), contactViewDto.getDescription(), contactViewDto.getEmail(), contactViewDto
                    .getFacebookId(), contactViewDto.getFacebookUrl(), contactViewDto.getFirstName(),
					contactViewDto.getFunction(), contactViewDto.getLastName(), contactViewDto.getPhone(), contactViewDto.getTwitterHandle(),
					contactViewDto.getTwitterUrl(), contactViewDto.getWebsite(), contactViewDto.getZipcode());

			CityApp.getDaoSession().getContactDataDao().insertOrReplace(contact);
		} catch (Exception ex) {
			ex.printStackTrace();
			contact = null;
		}

		return contact;
	}

	/**
	 * Saves a coupon that belongs to the view as a whole, with a null item id. saveCouponWithId is
	 * the variant that ties a coupon to one item.
	 */
	public static Coupon saveCoupon(CouponDto couponDto, String currentViewIdentifier) {
		Coupon coupon = null;

		if (couponDto == null) {
			return null;
		}

		try {
			// The coupon image id is stored on the row, and the image itself is saved right after.
			coupon = new Coupon(couponDto.getId(), couponDto.getTitle(), couponDto.getDescription(), couponDto.getCouponCode(), currentViewIdentifier, null, couponDto.getCoupon() != null ? couponDto.getCoupon().getId() : null);
			CityApp.getDaoSession().getCouponDao().insertOrReplace(coupon);

			saveImage(couponDto.getCoupon());
		} catch (Exception ex) {
			ex.printStackTrace();
			coupon = null;
		}

		return coupon;
	}

	/**
	 * Same as saveCoupon except that currentId fills the item id; saveVenue passes the venue id
	 * here.
	 */
	public static Coupon saveCouponWithId(CouponDto couponDto, String currentViewIdentifier, long currentId) {
		Coupon coupon = null;

		if (couponDto == null) {
			return null;
		}

		try {
			coupon = new Coupon(couponDto.getId(), couponDto.getTitle(), couponDto.getDescription(), couponDto.getCouponCode(), currentViewIdentifier, currentId, couponDto.getCoupon() != null ? couponDto.getCoupon().getId() : null);
			CityApp.getDaoSession().getCouponDao().insertOrReplace(coupon);

			saveImage(couponDto.getCoupon());
		} catch (Exception ex) {
			ex.printStackTrace();
			coupon = null;
		}

		return coupon;
	}

	/**
	 * Upserts an image with its full-size and thumbnail URLs and sizes. importHelp stores the
	 * returned entity's id, so a null return from a null DTO or a failed write leaves that help
	 * item without an image id.
	 */
	public static Image saveImage(final ImageDto imageDto) {
		Image image = null;

		if (imageDto == null) {
			return null;
		}

		try {
			image = new Image(
					imageDto.getId(),
					imageDto.getTitle(),
					imageDto.getImage(),
					imageDto.getImageHeight(),
					imageDto.getImageWidth(),
					imageDto.getThumbnail(),
					imageDto.getThumbnailHeight(),
					imageDto.getThumbnailWidth());

			DatabaseHelper.getDaoSession(CityApp.getAppContext()).getImageDao().insertOrReplace(image);
		} catch (Exception ex) {
			ex.printStackTrace();
			image = null;
		}

		return image;
	}

	/**
	 * Links an item of a view to an image with a plain insert and a generated id. Duplicate links
	 * are avoided only because callers clear the old links first.
	 */
	public static ImageRelation saveImageRelation(String viewIdentifier, long id, long imageId) {
		ImageRelation relation = null;

		try {
            relation = new ImageRelation(null, viewIdentifier, id, imageId);
            CityApp.getDaoSession().getImageRelationDao().insert(relation);
		} catch (Exception ex) {
			ex.printStackTrace();
			relation = null;
		}

		return relation;
	}

	/**
	 * Saves the club's logo and then the club row keyed by its id. The return value is null in
	 * every case, so callers rely only on the side effect.
	 */
	public static Match saveMatchClub(MatchClubDto matchClubDto) {
		if (matchClubDto == null) {
			return null;
		}

		try {
			MatchClub club = new MatchClub(matchClubDto.getId(), matchClubDto.getName(), matchClubDto.getLogo() != null ? matchClubDto.getLogo().getId() : null);
			saveImage(matchClubDto.getLogo());
			CityApp.getDaoSession().getMatchClubDao().insertOrReplace(club);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Stores the match with its home and away club ids, using null where a team is absent, then
	 * saves both clubs. A null DTO does nothing, and every path returns null.
	 */
	public static Match saveMatch(MatchDto matchDto, AppView currentView) {
		if (matchDto != null) {
			try {
				final Match match = new Match(matchDto.getId(), currentView.getIdentifier(), matchDto.getStartDate(), matchDto.getEndDate(), matchDto.getLocation(), matchDto.getHomeTeam() != null ? matchDto.getHomeTeam().getId() : null, matchDto.getAwayTeam() != null ? matchDto.getAwayTeam().getId() : null);
				CityApp.getDaoSession().getMatchDao().insertOrReplace(match);
				saveMatchClub(matchDto.getAwayTeam());
				saveMatchClub(matchDto.getHomeTeam());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * News items are upserted by id and have their image links rebuilt in the same way as agenda
	 * items.
	 */
	public static NewsItem saveNewsItem(NewsItemDto newsItemDto, AppView currentView) {
		NewsItem item = null;

		if (newsItemDto == null) {
			return null;
		}

		try {
			item = new NewsItem(newsItemDto.getId(), currentView.getIdentifier(), newsItemDto.getTitle(), newsItemDto.getAuthor(), newsItemDto.getDate(), newsItemDto.getGuid(), newsItemDto.getDescription(), newsItemDto.getUrl(), newsItemDto.getContent(), newsItemDto.getCategory(), newsItemDto.getParseUrl(), newsItemDto.getShareText(), newsItemDto.getShareUrl());
			CityApp.getDaoSession().getNewsItemDao().insertOrReplace(item);

            ViewDataUtils.deleteImageRelations(currentView.getIdentifier(), newsItemDto.getId());
			for (final ImageDto imageDto : newsItemDto.getImages()) {
                saveImage(imageDto);
                saveImageRelation(currentView.getIdentifier(), newsItemDto.getId(), imageDto.getId());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			item = null;
		}

		return item;
	}

	/**
	 * Copies a P2000 entry with its coordinates and info text into the view and upserts it by id.
	 */
	public static P2000Item saveP2000Item(final P2000ItemDto p2000ItemDto, final AppView currentView) {
		P2000Item item = null;

		if (p2000ItemDto == null) {
			return null;
		}

		try {
			item = new P2000Item(p2000ItemDto.getId(), currentView.getIdentifier(), p2000ItemDto.getTitle(), p2000ItemDto.getDate(), p2000ItemDto.getDescription(), p2000ItemDto.getUrl(), p2000ItemDto.getLatitude(), p2000ItemDto.getLongitude(), p2000ItemDto.getInfoText());
			CityApp.getDaoSession().getP2000ItemDao().insertOrReplace(item);
		} catch (Exception ex) {
			ex.printStackTrace();
			item = null;
		}

		return item;
	}

	/**
	 * Writes a preload script and brings its cookie links in step with the DTO, then upserts the
	 * preload row. Returns the saved preload, or null for a null DTO or a failed final write. The
	 * cookie steps sit outside the try, so their exceptions reach the caller.
	 */
	protected static Preload savePreload(PreloadDto preloadDto) {
		if (preloadDto != null) {
			Preload preload = new Preload(preloadDto.getId(), preloadDto.getJavascript());

			// Existing links are loaded once, and both loops below compare against this snapshot.
			// Example: stored links to cookies 1 and 2 with DTO cookies 2 and 3 delete link 1,
			// keep link 2 and insert a link for 3.
			List<CookieRelation> relations = CityApp.getDaoSession().getCookieRelationDao().queryBuilder().where(CookieRelationDao.Properties.PreLoadId.eq(preloadDto.getId())).list();
			if (preloadDto.getCookies() != null) {
                for (final CookieRelation relation : relations) {
                    boolean keep = false;
                    for (CookieDto cookie : preloadDto.getCookies()) {
                        if (cookie.getId() == relation.getCookieId()) {
                            keep = true;
                            break;
                        }
                    }

                    if (!keep) {
                        relation.delete();
                    }
                }

                // Each cookie row is upserted even when its link already exists, so the stored
                // cookie values follow the response.
                for (final CookieDto cookie : preloadDto.getCookies()) {
                    saveCookie(cookie);

                    boolean add = true;
                    for (CookieRelation relation : relations) {
                        if (relation.getCookieId() == cookie.getId()) {
                            add = false;
                            break;
                        }
                    }

                    if (add) {
                        CookieRelation relation = new CookieRelation();
                        relation.setCookieId(cookie.getId());
                        relation.setPreLoadId(preloadDto.getId());
                        CityApp.getDaoSession().getCookieRelationDao().insertOrReplace(relation);
                    }
                }
            } else {
                // A null cookie list drops every link for this preload. An empty list has the same
                // effect through the first loop above.
                for (final CookieRelation relation : relations) {
                    relation.delete();
                }
            }

			try {
				CityApp.getDaoSession().getPreloadDao().insertOrReplace(preload);
				return preload;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Returns null both when the view/sub-view pair is already stored and when the insert fails,
	 * so null does not tell the two cases apart.
	 */
	public static TodayViewRelation saveTodayViewRelation(String viewIdentifier, String subviewIdentifier) {
		TodayViewRelation relation = null;

		try {
			if (CityApp.getDaoSession().getTodayViewRelationDao().queryBuilder()
					.where(TodayViewRelationDao.Properties.SubViewIdentifier.eq(subviewIdentifier))
					.where(TodayViewRelationDao.Properties.ViewIdentifier.eq(viewIdentifier))
					.count() > 0) {
				return relation;
			}

			relation = new TodayViewRelation(null, viewIdentifier, subviewIdentifier);
			CityApp.getDaoSession().getTodayViewRelationDao().insert(relation);
		} catch (Exception ex) {
			ex.printStackTrace();
			relation = null;
		}

		return relation;
	}

	/**
	 * Upserts the vacature with the ids of its company, contact and location, then saves those
	 * three objects and each match criterion together with its link.
	 */
	public static Vacature saveVacature(final VacatureDto vacatureDto, final AppView currentView) {
		Vacature vacature = null;

		if (vacatureDto == null) {
			return null;
		}

		try {
			vacature = new Vacature(vacatureDto.getId(), currentView.getIdentifier(),
					vacatureDto.getIdentifier(),
					vacatureDto.getApplyLinkedinUrl(),
					vacatureDto.getApplyManualUrl(),
					vacatureDto.getApplyUrl(),
					vacatureDto.getCategory(),
					vacatureDto.getCriteria(),
					vacatureDto.getDescription(),
					vacatureDto.getSalaryBenefits(),
					vacatureDto.getShortDescription(),
					vacatureDto.getTitle(),
					vacatureDto.getUrl(),
					vacatureDto.getPublishStartDate(),
					vacatureDto.getPublishEndDate(),
					vacatureDto.getStartDate(),
					vacatureDto.getShareText(),
					vacatureDto.getShareUrl(),
					vacatureDto.getYoutubeVideo(),
					vacatureDto.getYoutubeVideoId(),
					vacatureDto.getSort(),
					vacatureDto.getCompany() != null ? vacatureDto.getCompany().getId() : null,
					vacatureDto.getContact() != null ? vacatureDto.getContact().getId() : null,
					vacatureDto.getLocation() != null ? vacatureDto.getLocation().getId() : null
			);

			CityApp.getDaoSession().getVacatureDao().insertOrReplace(vacature);

			saveVacatureContact(vacatureDto.getContact());
			saveVacatureCompany(vacatureDto.getCompany());
			saveVacatureLocation(vacatureDto.getLocation());

			// Match criteria are saved after the vacature row, and each link uses the vacature's
			// id.
			for (final VacatureMatchCriteriaDto vacatureMatchCriteriaDto : vacatureDto.getMatchCriteria()) {
				saveVacatureMatchCriteria(vacatureMatchCriteriaDto, vacatureDto);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			vacature = null;
		}

		return vacature;
	}

	public static VacatureCompany saveVacatureCompany(final VacatureCompanyDto vacatureCompanyDto) {
		VacatureCompany company = null;

		if (vacatureCompanyDto == null) {
			return null;
		}

		try {
			company = new VacatureCompany(vacatureCompanyDto.getId(), vacatureCompanyDto.getIdentifier(), vacatureCompanyDto.getName(), vacatureCompanyDto.getProfile(), vacatureCompanyDto.getCulture());
			CityApp.getDaoSession().getVacatureCompanyDao().insertOrReplace(company);
		} catch (Exception ex) {
			ex.printStackTrace();
			company = null;
		}

		return company;
	}

	public static VacatureContact saveVacatureContact(final VacatureContactDto vacatureContactDto) {
		VacatureContact contact = null;

		if (vacatureContactDto == null) {
			return null;
		}

		try {
			contact = new VacatureContact(vacatureContactDto.getId(),
					vacatureContactDto.getIdentifier(),
					vacatureContactDto.getName(),
					vacatureContactDto.getPhone(),
					vacatureContactDto.getEmail(),
					vacatureContactDto.getFacebook(),
					vacatureContactDto.getFunction(),
					vacatureContactDto.getTwitter(),
					vacatureContactDto.getLinkedin(),
					vacatureContactDto.getPhoto() != null ? vacatureContactDto.getPhoto().getId() : null);
			CityApp.getDaoSession().getVacatureContactDao().insertOrReplace(contact);

			saveImage(vacatureContactDto.getPhoto());
		} catch (Exception ex) {
			ex.printStackTrace();
			contact = null;
		}

		return contact;
	}

	public static VacatureLocation saveVacatureLocation(final VacatureLocationDto vacatureLocationDto) {
		VacatureLocation location = null;

		if (vacatureLocationDto == null) {
			return null;
		}

		try {
			location = new VacatureLocation(vacatureLocationDto.getId(), vacatureLocationDto.getIdentifier(), vacatureLocationDto.getAddress(), vacatureLocationDto.getCity(), vacatureLocationDto.getCountry(), vacatureLocationDto.getState(), vacatureLocationDto.getZipCode(), vacatureLocationDto.getGeoLatitude(), vacatureLocationDto.getGeoLongitude());
			CityApp.getDaoSession().getVacatureLocationDao().insertOrReplace(location);
		} catch (Exception ex) {
			ex.printStackTrace();
			location = null;
		}

		return location;
	}

	/**
	 * Upserts the criterion by id, then inserts a link row to the given vacature.
	 */
	public static VacatureMatchCriteria saveVacatureMatchCriteria(final VacatureMatchCriteriaDto vacatureMatchCriteriaDto, final VacatureDto currentVacature) {
		VacatureMatchCriteria criteria = null;

		if (vacatureMatchCriteriaDto == null) {
			return null;
		}

		try {
			criteria = new VacatureMatchCriteria(vacatureMatchCriteriaDto.getId(), vacatureMatchCriteriaDto.getIdentifier(), vacatureMatchCriteriaDto.getName(), vacatureMatchCriteriaDto.getValue(), vacatureMatchCriteriaDto.getType());
			CityApp.getDaoSession().getVacatureMatchCriteriaDao().insertOrReplace(criteria);

			saveVacatureMatchRelation(currentVacature.getId(), vacatureMatchCriteriaDto.getId());
		} catch (Exception ex) {
			ex.printStackTrace();
			criteria = null;
		}

		return criteria;
	}

	/**
	 * Inserts a new link row with a generated id on each call.
	 */
	public static VacatureMatchRelation saveVacatureMatchRelation(long vacatureId, long criteriaId) {
		VacatureMatchRelation relation = null;

		try {
            relation = new VacatureMatchRelation(null, vacatureId, criteriaId);
            CityApp.getDaoSession().getVacatureMatchRelationDao().insert(relation);
		} catch (Exception ex) {
			ex.printStackTrace();
			relation = null;
		}

		return relation;
	}

	/**
	 * Writes one venue and everything attached to it: preload, icons, images, movies, opening
	 * hours, coupons and buttons. The venue row is written before the child rows, so a throw in a
	 * later step returns null while the rows written so far stay.
	 */
	public static Venue saveVenue(final VenueDto venueDto, final AppView currentView) {
		Venue venue = null;

		if (venueDto == null) {
			return null;
		}

		try {
			venue = new Venue(venueDto.getId(), currentView
					.getIdentifier(), venueDto.getAddress(), venueDto.getCity(), venueDto
                    .getCountry(), venueDto.getDescription(), venueDto.getEmail(), venueDto.getName(),
					venueDto.getPhone(), venueDto.getUrl(), venueDto.getShareText(), venueDto
                    .getShareUrl(), venueDto.getStars(), venueDto.getWebsite(), venueDto.getZipcode(),
					venueDto.getLatitude(), venueDto.getLongitude(), venueDto.getFacebookId(),
					venueDto.getFacebookUrl(), venueDto.getTwitterHandle(), venueDto.getTwitterUrl(),
					venueDto.getPublicTransit(), venueDto.getInfoText(), venueDto.getBookUrl(
					), venueDto.isWebOnly(), venueDto.getFreeSpaces(), venueDto.getMenuUrl(), venueDto.getOrder(),
					venueDto.getInfoYoutubeId(), venueDto.getPreload() != null ? venueDto.getPreload().getId() : null,
					venueDto.getIcon() != null ? venueDto.getIcon().getId() : null,
					venueDto.getCategory(),
					venueDto.getCategoryIcon() != null ? venueDto.getCategoryIcon().getId() : null);

			// The preload is saved first so the venue entity holds the stored preload before its
			// own row is written.
			venue.setPreload(savePreload(venueDto.getPreload()));

			CityApp.getDaoSession().getVenueDao().insertOrReplace(venue);

			saveImage(venueDto.getIcon());
			saveImage(venueDto.getCategoryIcon());

            ViewDataUtils.deleteImageRelations(currentView.getIdentifier(), venueDto.getId());
            for (final ImageDto imageDto : venueDto.getImages()) {
                saveImage(imageDto);
                saveImageRelation(currentView.getIdentifier(), venueDto.getId(), imageDto.getId());
            }

			// Movies are upserted first, and their links to this cinema are reconciled below.
			for (final MovieDto movieDto : venueDto.getMovies()) {
				saveMovie(movieDto);
			}

			// keep track of our movies
			List<MovieRelation> movieRelations = CityApp.getDaoSession().getMovieRelationDao().queryBuilder().where(MovieRelationDao.Properties.CinemaId.eq(venueDto.getId())).where(MovieRelationDao.Properties.ViewIdentifier.eq(currentView.getIdentifier())).list();
			for (final MovieDto movieDto : venueDto.getMovies()) {
				boolean add = true;
				for (MovieRelation relation : movieRelations) {
					if (relation.getMovieId() == movieDto.getId()) {
						add = false;
						// The break right after remove ends the inner loop before the list is read
						// again.
						movieRelations.remove(relation);
						break;
					}
				}

				if (add) {
					saveMovieRelation(currentView.getIdentifier(), venueDto.getId(), movieDto.getId());
				}
			}

			for (final MovieRelation relation : movieRelations) {
				relation.delete();
			}

			// Opening hours rows have generated ids, so the venue's rows for this view are cleared
			// and then inserted fresh.
			ViewDataUtils.deleteOpeningHours(currentView.getIdentifier(), venueDto.getId());
			for (final OpeningHoursDto openingHoursDto : venueDto.getOpeningHours()) {
				saveOpeningHours(openingHoursDto, currentView, venueDto.getId());
			}

            // After the old coupons for this venue are cleared, the venue's coupons are tied to
            // the venue id through saveCouponWithId.
            ViewDataUtils.deleteCoupons(currentView.getIdentifier(), venueDto.getId());
			for (final CouponDto couponDto : venueDto.getCoupons()) {
				saveCouponWithId(couponDto, currentView.getIdentifier(), venueDto.getId());
			}

            // Buttons are cleared by venue id alone, not by view.
            ViewDataUtils.deleteVenueButtons(venueDto.getId());
            for (final VenueButtonDto venueButtonDto : venueDto.getButtons()) {
                saveVenueButton(venueButtonDto, venueDto);
            }
		} catch (Exception ex) {
			ex.printStackTrace();
			venue = null;
		}

		return venue;
	}

	public static VenueButton saveVenueButton(VenueButtonDto venueButtonDto, VenueDto currentVenue) {
		VenueButton button = null;

		if (venueButtonDto == null) {
			return null;
		}

		try {
			button = new VenueButton(venueButtonDto.getId(), currentVenue.getId(), venueButtonDto.getValue(), venueButtonDto.getAction(), venueButtonDto.getLabel(), venueButtonDto.getIcon(), venueButtonDto.getOrder());
			CityApp.getDaoSession().getVenueButtonDao().insertOrReplace(button);
		} catch (Exception ex) {
			ex.printStackTrace();
			button = null;
		}

		return button;
	}

	/**
	 * Stores one weather entry, current or forecast, under the view identifier and upserts it by
	 * id. parseView uses the returned entity's id for the current entry.
	 */
	public static Weather saveWeather(final WeatherDto weatherDto, String currentViewIdentifier) {
		Weather weather = null;

		if (weatherDto == null) {
			return null;
		}

		try {
			weather = new Weather(
					weatherDto.getId(),
					weatherDto.getCity(),
					currentViewIdentifier,
					weatherDto.getCountry(),
					weatherDto.getDate(),
					weatherDto.getDescription(),
					weatherDto.getGuid(),
					weatherDto.getIcon(),
					weatherDto.getTemperature(),
					weatherDto.getTemperatureMax(),
					weatherDto.getTemperatureMin(),
					weatherDto.getTitle(),
					weatherDto.getTemperatureDay(),
					weatherDto.getTemperatureEvening(),
					weatherDto.getTemperatureMorning(),
					weatherDto.getTemperatureNight());

			CityApp.getDaoSession().getWeatherDao().insertOrReplace(weather);
		} catch (Exception ex) {
			ex.printStackTrace();
			weather = null;
		}

		return weather;
	}

	/**
	 * A null argument throws NullPointerException from length(), so saveView needs non-null
	 * colours.
	 */
	public static String convertColor(String colorHex) {
		// Comes in RGBA, we need to turn that in ARGB
		if (colorHex.length() == 9) {
			// substring(7, 9) is the alpha pair and substring(1, 7) holds the colour digits, so
			// '#11223380' becomes '#80112233'.
			return "#" + colorHex.substring(7, 9) + colorHex.substring(1, 7);
		}

		// Any other length, such as '#112233', passes through unchanged.
		return colorHex;
	}

    /**
     * Queues VIEW_PARSED with the view on the main looper, so subscribers run on the main thread
     * whichever thread parsed the data. A throw from the bus is printed and dropped.
     */
    public static void notifyViewParsed(final AppView view) {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
                try {
                    CityApp.getEventBus().post(new AppEvent(AppEvent.EventType.VIEW_PARSED, view));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

	/**
	 * Stores one city app entry, using -1 as its icon id when there is none. The icon is saved
	 * before the row, and the entity is built outside the try, so a null DTO throws to the caller.
	 * Returns true only when the insert or replace succeeds.
	 */
	protected static boolean saveAppData(AppDataDto appDataDto) {
		AppDataDao dao = DatabaseHelper.getDaoSession(CityApp.getAppContext()).getAppDataDao();
		AppData data = new AppData(appDataDto.getId(), appDataDto.getIdentifier(), appDataDto.getName(), appDataDto.getDescription(), appDataDto.isProvince(), appDataDto.getGan(), appDataDto.getCountry(), appDataDto.getLongitude(), appDataDto.getLatitude(), appDataDto.getIcon() != null ? appDataDto.getIcon().getId() : -1);

		saveImage(appDataDto.getIcon());

		try {
			dao.insertOrReplace(data);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return false;
	}

	/**
	 * Upserts a cookie by id, returning false for a null DTO or a failed write.
	 */
	protected static boolean saveCookie(CookieDto cookieDto) {
		if (cookieDto != null) {
			Cookie cookie = new Cookie(cookieDto.getId(), cookieDto.getPath(), cookieDto.getOriginUrl(), cookieDto.getValue(), cookieDto.getName(), cookieDto.getDomain());
			try {
				CityApp.getDaoSession().getCookieDao().insertOrReplace(cookie);
				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * Builds the row with a null id rather than a server id. importLanguages clears every stored
	 * language row before calling this, so the table holds only the latest response.
	 */
	protected static boolean saveLanguageData(LanguageDataDto languageAppDataDto) {
		LanguageAppDataDao dao = DatabaseHelper.getDaoSession(CityApp.getAppContext()).getLanguageAppDataDao();
		LanguageAppData data = new LanguageAppData(null, languageAppDataDto.getIdentifier(), languageAppDataDto.getName(), languageAppDataDto.getLanguage(), languageAppDataDto.getIsDefault(), languageAppDataDto.getGan());

		try {
			dao.insertOrReplace(data);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return false;
	}

	/**
	 * Inserts one day's hours for an item of the view as a new row. saveVenue clears the venue's
	 * old hours before calling this in a loop.
	 */
	public static boolean saveOpeningHours(OpeningHoursDto openingHoursDto, AppView currentView, long itemId) {
		if (openingHoursDto == null) {
			return false;
		}

		try {
			OpeningHours openingHours = new OpeningHours(null, currentView.getIdentifier(), itemId, openingHoursDto.isClosed(), openingHoursDto.getDay(), openingHoursDto.getStart(), openingHoursDto.getEnd());
			CityApp.getDaoSession().getOpeningHoursDao().insert(openingHours);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return false;
	}

	/**
	 * Saves a view and then, depth first, all its children, adding each view it saves to
	 * neededViews so importConfig can delete views that are no longer present. pushIds marks, by
	 * identifier, which views have push enabled.
	 */
	protected static boolean saveView(ViewDto viewDto, String parent, List<AppView> neededViews, List<String> pushIds) {
		AppViewDao dao = DatabaseHelper.getDaoSession(CityApp.getAppContext()).getAppViewDao();

		// The id starts as null and the custom order as -1; both are taken from the stored view
		// with the same identifier when there is one.
		AppView view = new AppView(null, viewDto.getIdentifier(), viewDto.getIcon(), viewDto
                .getUrl(), viewDto.getParseUrl(), viewDto.getSourceUrl(), viewDto.getName(), viewDto
                .getSubtitle(), convertColor(viewDto.getTintColor()), convertColor(viewDto
                .getTitleColor()), viewDto.getViewIsActive(), viewDto.getInfoText(),
				viewDto.getDefaultOrder(), (long) -1, viewDto.getCanDisableView(), viewDto
                .getDefaultOnHome(), pushIds.contains(viewDto.getIdentifier()), viewDto.getImportantView(), viewDto
                .getOnlyOnHome(), viewDto.getSmallView(), viewDto.getShowTitle(), viewDto
                .getViewImage(), viewDto.getViewType(), viewDto.getSubviewType(), viewDto.getWebUrl(), viewDto
                .getRadioStream(), viewDto.getRadioStreamHigh(), viewDto.getParseForecastUrl(), viewDto
                .getForecastSourceUrl(),
				parent, viewDto.getInfoYoutubeId(), viewDto.isHideNavigation(), viewDto
                .getLatitude(), viewDto.getLongitude(), viewDto.getZoomlevel(), viewDto
                .getPreload() != null ? viewDto.getPreload().getId() : null, null, null);

		// Matching by identifier keeps the database id stable across imports, which importConfig
		// relies on when it compares old and needed views by id. It also carries over the stored
		// custom order.
		final AppView existingView = dao.queryBuilder().where(AppViewDao.Properties.Identifier.eq(viewDto.getIdentifier())).unique();
		if (existingView != null) {
			view.setId(existingView.getId());
			view.setCustomOrder(existingView.getCustomOrder());
		}

		// The view's app link is removed and is recreated only when the DTO has one.
		ViewDataUtils.deleteViewApps(viewDto.getIdentifier());
		if (viewDto.getViewApp() != null) {
			ViewAppDto appDto = viewDto.getViewApp();
			ViewApp viewApp = new ViewApp(appDto.getIdentifier(), viewDto.getIdentifier(), appDto.getName(), appDto.getLanguage());
			CityApp.getDaoSession().getViewAppDao().insertOrReplace(viewApp);
		}

		savePreload(viewDto.getPreload());

		try {
			dao.insertOrReplace(view);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The view is added before recursing, so each parent precedes its children in neededViews.
		neededViews.add(view);

		// A view with an embedded location stores it as its only venue. After saving, venues for
		// this view are pruned against a one-element list, and VIEW_PARSED is posted without any
		// view fetch.
		if (viewDto.getLocation() != null) {
			saveVenue(viewDto.getLocation(), view);
			ViewDataUtils.deleteVenuesNotIn(viewDto.getIdentifier(), new LinkedList<VenueDto>() {{add(viewDto.getLocation());}});
            notifyViewParsed(view);
		}

		// Children get this view's identifier as their parent and share the same accumulators.
		for (final ViewDto subviewDto : viewDto.getChildren()) {
			saveView(subviewDto, viewDto.getIdentifier(), neededViews, pushIds);
		}

		return false;
	}

	/**
	 * Request data for the given view and page. This will parse the data and delete the old rows
	 * @param currentView Current view
	 * @param iStream Stream where to get the data from
	 * @param requestUrl Full url to request
	 */
    public static boolean requestViewData(final AppView currentView, InputStream iStream, String requestUrl, int page, ContentApi.ApiCredentials apiCredentials, CityConfig config, Long skipReading) {
        try {
            MediaType MEDIA_TYPE_TEXT = MediaType.parse("text/html");

            // The view identifier is always sent. The page number is added only after signing, so
            // it is not in the map passed to signParams.
            Map<String, String> params = new HashMap<>();
            params.put("view", currentView.getIdentifier());

            byte[] dataBuffer = null;

            if (apiCredentials != null) {
                // Key params go in before signing, and secret params are added only afterwards, so
                // the secrets are not in the map handed to signParams.
                params = apiCredentials.addKeyParams(params);
            }

            // add the signature
            params = ContentApi.signParams(params, requestUrl.replace("http://content.evlalin.net", ""), config, skipReading);
            params.put("page", String.valueOf(page));

            if (apiCredentials != null) {
                params = apiCredentials.addSecretParams(params);
            }

            // The upload part is named after the API key, defaulting to 'data', and its file name
            // is the key followed by the secret. An empty key or secret keeps the default.
            String userTag = "data";
            String passTag = "";

            if (apiCredentials != null) {
                userTag = StringUtils.isNotEmpty(apiCredentials.getApiKey()) ? apiCredentials.getApiKey() : userTag;
                passTag = StringUtils.isNotEmpty(apiCredentials.getApiSecret()) ? apiCredentials.getApiSecret() : passTag;
            }

            // The whole input stream is read into memory and sent as a text/html part.
            dataBuffer = readStream(iStream);

            // build the request
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart(userTag, userTag + passTag, RequestBody.create(MEDIA_TYPE_TEXT, dataBuffer));

            ContentApi.addFormFields(builder, params);

            MultipartBody requestBody = builder.build();
            Request.Builder rb = new Request
                .Builder().url(requestUrl).cacheControl(new CacheControl.Builder()
                    .noCache().build()).post(requestBody);

            rb.tag("CI_TAG");

            Request request = rb.build();

            // execute() is the synchronous OkHttp call, so this method blocks its thread and must
            // not run on the main thread, where Android rejects network calls.
            Response response = ContentApi.getClient().newCall(request).execute();

            // no need to read the response if we're skipping it
            if (response.isSuccessful()) {
                // With skipReading set, the request still counts as successful but the body is
                // left unparsed.
                if (skipReading == null) {
                    // clear old data
                    parseView(currentView, page, response.body().string(), null);
                }
                // The response is closed on both paths once the body, if it is needed, has been
                // read.
                ContentApi.closeResponse(response);

                return true;
            } else {
                CityApp.log("Failed parsing for " + requestUrl);
                ContentApi.closeResponse(response);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1. Returns null if reading throws
     * and leaves the stream open.
     */
    protected static byte[] readStream(InputStream is) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int readLength;
            while ((readLength = is.read(buffer)) != -1) {
                bo.write(buffer, 0, readLength);
            }

            return bo.toByteArray();
        } catch(IOException ex) {
            ex.printStackTrace();
        }

        return null;
    }

	/**
	 * Inserts a new link between a cinema venue and a movie within a view. saveVenue calls it only
	 * for movies that are not already linked.
	 */
	public static MovieRelation saveMovieRelation(String viewIdentifier, long cinemaId, long movieId) {
		MovieRelation relation = null;

		try {
			relation = new MovieRelation(null, viewIdentifier, cinemaId, movieId);

			CityApp.getDaoSession().getMovieRelationDao().insert(relation);
		} catch (Exception ex) {
			ex.printStackTrace();
			relation = null;
		}

		return relation;
	}

	/**
	 * Replaces the help screens with those in the response and stores the main background image id
	 * in preferences. Returns true when parsing succeeds or when the result is null, and false on
	 * any exception, which is not printed.
	 */
	public static boolean importHelp(String response) {
		try {
			final HelpResult helpResult = ContentApi.getGson().fromJson(response, HelpResult.class);
			if (helpResult != null) {
				// Example: with stored items 1, 2 and 3 and received items 2, 3 and 4, item 1 is
				// deleted along with its image, then items 2, 3 and 4 are upserted.
				final List<HelpItem> dbHelpItems = CityApp.getDaoSession().getHelpItemDao().loadAll();
				for (final HelpItem dbItem : dbHelpItems) {
					boolean keep = false;
					for (final HelpItemDto helpItemDto : helpResult.getHelp()) {
						if (helpItemDto.getId() == dbItem.getId()) {
							keep = true;
							break;
						}
					}

					if (!keep) {
						if (dbItem.getImage() != null) {
							CityApp.getDaoSession().getImageDao().delete(dbItem.getImage());
						}

						dbItem.delete();
					}
				}

				for (final HelpItemDto helpItemDto : helpResult.getHelp()) {
					// Images are saved first so the help item can hold their ids. An absent image
					// or a failed save leaves the id null.
					Image image = saveImage(helpItemDto.getImage());
					Image background = saveImage(helpItemDto.getBackground());

					HelpItem helpItem = new HelpItem(
							helpItemDto.getTitle(),
							helpItemDto.getText(),
							helpItemDto.isDidYouKnow(),
							helpItemDto.getId(),
							helpItemDto.getPosition(),
							helpItemDto.getImageSize(),
							helpItemDto.getOrder(),
							helpItemDto.getBackgroundColor(),
							helpItemDto.getTextColor(),
							image != null ? image.getId() : null,
							background != null ? background.getId() : null);

					CityApp.getDaoSession().getHelpItemDao().insertOrReplace(helpItem);
				}

				Image background = saveImage(helpResult.getBackground());
				// A value of -1 in this preference means there is no main background.
				AppPrefs.saveLongPref("cityApp.mainBackgroundId", background != null ? background.getId() : -1, CityApp.getAppContext());

				(new Handler(Looper.getMainLooper())).post(new Runnable() {
					@Override
					public void run() {
						try {
							CityApp.getEventBus().post(new AppEvent(AppEvent.EventType.HELP_UPDATED));
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			}

			return true;
		} catch (Exception ex) {
			return false;
		}
	}

    /**
     * Applies the app configuration: preference values, ad groups and the full view tree, then
     * deletes views that are no longer present and posts CONFIG_UPDATED. Returns true when parsing
     * succeeds, even if the result or its app part is null, and false after any exception.
     */
    public static boolean importConfig(String response) {
        try {
            final AppViewDao appViewDao = DatabaseHelper.getDaoSession(CityApp.getAppContext()).getAppViewDao();
            final ConfigResult configResult = ContentApi.getGson().fromJson(response, ConfigResult.class);

            if (configResult != null && configResult.getApp() != null) {
                if (configResult.getApp().getImage() != null) {
                    AppPrefs.savePref("cityApp.homeImageUrl", configResult.getApp().getImage().getImage(), CityApp.getAppContext());
                }

                AppPrefs.saveBooleanPref("cityApp.CanChangeViews", configResult.getApp().getCanChangeViews(), CityApp.getAppContext());
                AppPrefs.savePref("cityApp.InfoText", configResult.getApp().getInfoText(), CityApp.getAppContext());
                AppPrefs.savePref("cityApp.InfoTitle", configResult.getApp().getInfoTitle(), CityApp.getAppContext());
                AppPrefs.savePref("cityApp.InfoUrl", configResult.getApp().getInfoUrl(), CityApp.getAppContext());
                AppPrefs.savePref("cityApp.youtubeVideoId", configResult.getApp().getInfoYoutubeId(), CityApp.getAppContext());
                AppPrefs.savePref("cityApp.youtubeChannel", configResult.getApp().getYoutubeChannel(), CityApp.getAppContext());
                AppPrefs.savePref("cityApp.InfoUrlTitle", configResult.getApp().getInfoUrlTitle(), CityApp.getAppContext());
                AppPrefs.saveBooleanPref("cityApp.WebOnly", configResult.getApp().getWebOnly(), CityApp.getAppContext());
                AppPrefs.savePref("cityApp.oneLinkUrl", configResult.getApp().getOneLinkUrl(), CityApp.getAppContext());

                // Old views are captured before the transaction so they can be compared with the
                // views that saveView collects.
                final List<AppView> oldViews = appViewDao.loadAll();
                final List<AppView> neededViews = new LinkedList<>();

                // runInTx runs all the database changes below in one transaction. An exception
                // inside it rolls them back, propagates to the catch below and skips
                // CONFIG_UPDATED.
                CityApp.getDaoSession().runInTx(new Runnable() {
                    @Override
                    public void run() {
                        final AdGroupDao dao = CityApp.getDaoSession().getAdGroupDao();
                        final AdGroupViewLinkDao adGroupViewLinkDao = CityApp.getDaoSession().getAdGroupViewLinkDao();

                        for (final AdGroupDto adGroupDto : configResult.getApp().getAdGroups()) {
                            AdGroup group = new AdGroup(adGroupDto.getId(), adGroupDto.getPosition(), adGroupDto.getParentIdentifier(), adGroupDto.getTitle());
                            dao.insertOrReplace(group);

                            // delete old relations
                            List<AdGroupViewLink> links = adGroupViewLinkDao.queryBuilder().where(AdGroupViewLinkDao.Properties.AdGroupId.eq(group.getId())).list();
                            for (final AdGroupViewLink link : links) {
                                link.delete();
                            }

                            for (final String adGroupViewIdentifier : adGroupDto.getViewIdentifiers()) {
                                adGroupViewLinkDao.insertOrReplace(new AdGroupViewLink(null, adGroupViewIdentifier, adGroupDto.getId()));
                            }
                        }


                        // Groups that are stored but absent from the response are removed through
                        // ViewDataUtils.
                        List<AdGroup> existingAdGroups = dao.loadAll();
                        for (final AdGroup existingAdGroup : existingAdGroups) {
                            boolean keep = false;
                            for (final AdGroupDto adGroupDto : configResult.getApp().getAdGroups()) {
                                if (adGroupDto.getId() == existingAdGroup.getId()) {
                                    keep = true;
                                    break;
                                }
                            }

                            if (!keep) {
                                ViewDataUtils.deleteAdGroup(existingAdGroup);
                            }
                        }

                        // Each top-level view is saved with a null parent, and saveView recurses
                        // into its children.
                        for (final String key : configResult.getApp().getViews().keySet()) {
                            saveView(configResult.getApp().getViews().get(key), null, neededViews, configResult.getPush());
                        }

                        // Views are matched by id, which saveView keeps stable for known
                        // identifiers. Example: with stored views A and B and a config listing A
                        // and C, A is kept, C is added and B is deleted.
                        for (final AppView oldView : oldViews) {
                            boolean keep = false;
                            for (final AppView neededView : neededViews) {
                                if (neededView.getId().equals(oldView.getId())) {
                                    keep = true;
                                    break;
                                }
                            }

                            if (!keep) {
                                ViewDataUtils.deleteView(oldView);
                            }
                        }
                    }
                });


                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            CityApp.getEventBus().post(new AppEvent(AppEvent.EventType.CONFIG_UPDATED));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

	/**
	 * Upserts every city app and deletes stored apps that are absent from the response. A null or
	 * empty list changes nothing and posts no event, yet the method still returns true.
	 */
	public static boolean importCities(String response) {
		try {
			final CitiesResult citiesResult = ContentApi.getGson().fromJson(response, CitiesResult.class);
			if (citiesResult != null && citiesResult.getApps() != null && citiesResult.getApps().size() > 0) {
				for (final AppDataDto appDataDto : citiesResult.getApps()) {
					saveAppData(appDataDto);
				}

				final List<AppData> existingApps = CityApp.getDaoSession().getAppDataDao().loadAll();
				final List<AppDataDto> neededApps = citiesResult.getApps();

				for (final AppData existingApp : existingApps) {
					boolean keep = false;
					for (final AppDataDto neededApp : neededApps) {
						if (neededApp.getId() == existingApp.getId()) {
							keep = true;
							break;
						}
					}

					if (!keep) {
						ViewDataUtils.deleteAppData(existingApp);
					}
				}

				(new Handler(Looper.getMainLooper())).post(new Runnable() {
					@Override
					public void run() {
						try {
							CityApp.getEventBus().post(new AppEvent(AppEvent.EventType.CITIES_UPDATED));
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			}

			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return false;
	}

	/**
	 * Deletes all stored language rows one by one, then saves the received ones. A null or empty
	 * list leaves the stored rows untouched.
	 */
	public static boolean importLanguages(String response) {
		try {
			final LanguageResult languageResult = ContentApi.getGson().fromJson(response, LanguageResult.class);
			if (languageResult != null && languageResult.getApps() != null && languageResult.getApps().size() > 0) {
				List<LanguageAppData> languageAppDatas = CityApp.getDaoSession().getLanguageAppDataDao().loadAll();
				for (final LanguageAppData dto : languageAppDatas) {
					CityApp.getDaoSession().getLanguageAppDataDao().delete(dto);
				}

				for (final LanguageDataDto dto : languageResult.getApps()) {
					saveLanguageData(dto);
				}

				(new Handler(Looper.getMainLooper())).post(new Runnable() {
					@Override
					public void run() {
						try {
							CityApp.getEventBus().post(new AppEvent(AppEvent.EventType.LANGUAGE_UPDATE));
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			}

			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return false;
	}
}
