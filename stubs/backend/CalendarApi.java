// Stand-in backend (the app's own server can't be had): event calendar endpoints, written from the app's callers.

import java.time.LocalDate;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The events of the data file fall on a day of a month counted from the current one
 * ("month_offset", "day"), so the calendar always has events around today.
 * /api/calendar/list: CalendarListAPI (POST, date=yyyy-M) → items{date: yyyy-MM-dd}, each day of
 * that month with events, once. /api/calendar: CalendarAPI (POST, date=yyyy-M-d, limit_count) →
 * items{id, shop_id, shop_name, url, view_date, title, comment, link, image_path,
 * thumbnail_image_path}, the events of that day.
 */
public class CalendarApi {

	public static void register() {
		Backend.route("/api/calendar/list", new Backend.Handler() {
			@Override
			public Object handle(Backend.Request request) throws Exception {
				String[] month = request.get("date", "").split("-");
				JSONArray events = Backend.data.getJSONArray("events");
				Set<String> dates = new TreeSet<String>();
				for (int i = 0; i < events.length(); i++) {
					LocalDate date = date(events.getJSONObject(i));
					if (date.getYear() == Integer.parseInt(month[0]) && date.getMonthValue() == Integer.parseInt(month[1])) {
						dates.add(date.toString());
					}
				}
				JSONArray items = new JSONArray();
				for (String date : dates) {
					items.put(new JSONObject().put("date", date));
				}
				return Backend.ok().put("items", items);
			}
		});
		Backend.route("/api/calendar", new Backend.Handler() {
			@Override
			public Object handle(Backend.Request request) throws Exception {
				String[] day = request.get("date", "").split("-");
				LocalDate wanted = LocalDate.of(Integer.parseInt(day[0]), Integer.parseInt(day[1]), Integer.parseInt(day[2]));
				int limit = Integer.parseInt(request.get("limit_count", "99999"));
				JSONArray events = Backend.data.getJSONArray("events");
				JSONArray items = new JSONArray();
				for (int i = 0; i < events.length() && items.length() < limit; i++) {
					JSONObject event = events.getJSONObject(i);
					if (date(event).equals(wanted)) {
						JSONObject shop = Backend.shop(event.getString("shop_id"));
						JSONObject item = new JSONObject();
						item.put("id", event.getString("id"));
						item.put("shop_id", shop.getString("id"));
						item.put("shop_name", shop.getString("name"));
						item.put("url", shop.getString("url"));
						item.put("view_date", wanted.toString());
						item.put("title", event.getString("title"));
						item.put("comment", event.getString("comment"));
						item.put("link", event.getString("link"));
						item.put("image_path", event.getString("image_path"));
						item.put("thumbnail_image_path", event.getString("thumbnail_image_path"));
						items.put(item);
					}
				}
				return Backend.ok().put("items", items);
			}
		});
	}

	/** The day of an event: its day of the month month_offset months from the current one. */
	static LocalDate date(JSONObject event) throws Exception {
		return LocalDate.now().withDayOfMonth(1).plusMonths(event.getInt("month_offset")).withDayOfMonth(event.getInt("day"));
	}
}
