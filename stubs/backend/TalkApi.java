// Stand-in backend (the app's own server can't be had): talk endpoints, written from the app's callers.

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A user's talks are in its state under "talks", copied from the data file's talks.seed at its
 * first talk call. A shop comment counts as unread until the user's timeline has shown it.
 * /api/talk/shop-list: TalkActivity (GET, uid) → the shops by prefecture, each with the user's
 * talk_id with it or "", and the user's talks, latest first, with their unread counts.
 * /api/talk/talk-comment-list: TalkTimelineActivity (GET, talk_id, shop_id, uid) → the user's talk
 * of that id, else its talk with the shop, else a new one opened with the tutorial message (404
 * for an unknown shop).
 * /api/talk/comment-delete (POST, talk_comment_id, uid) removes an own comment and
 * /api/talk/talk-delete (POST, talk_id, uid) a talk: status "200", or "404" when there is none.
 * /api/talk/talk-comment-movie: util.watchVid and TalkChatAdapter (GET, talk_comment_id) → the
 * bytes of the movie of a movie comment (computed from its id), or 404; the image_url of an image
 * comment is /api/talk/talk-comment-image, a PNG in a colour computed from its id, or 404.
 */
public class TalkApi {

	public static void register() {
		Backend.route("/api/talk/shop-list", new Backend.Handler() {
			@Override
			public Object handle(Backend.Request request) throws Exception {
				JSONArray talks = talks(request.user());
				JSONArray prefectures = new JSONArray();
				JSONArray states = Backend.data.getJSONArray("states");
				JSONArray shops = Backend.data.getJSONArray("shops");
				for (int i = 0; i < states.length(); i++) {
					JSONArray shopList = new JSONArray();
					for (int k = 0; k < shops.length(); k++) {
						JSONObject shop = shops.getJSONObject(k);
						if (shop.getString("state").equals(states.getJSONObject(i).getString("state"))) {
							JSONObject talk = find(talks, "shop_id", shop.getString("id"));
							shopList.put(new JSONObject().put("shop_name", shop.getString("name"))
									.put("shop_id", shop.getString("id"))
									.put("talk_id", talk == null ? "" : String.valueOf(talk.getInt("talk_id"))));
						}
					}
					prefectures.put(new JSONObject().put("name", states.getJSONObject(i).getString("state_name"))
							.put("shop_list", shopList));
				}
				List<JSONObject> recent = new ArrayList<JSONObject>();
				for (int i = 0; i < talks.length(); i++) {
					JSONObject talk = talks.getJSONObject(i);
					JSONArray comments = talk.getJSONArray("comments");
					int unread = 0;
					for (int k = 0; k < comments.length(); k++) {
						JSONObject comment = comments.getJSONObject(k);
						if (!comment.getBoolean("is_me") && !comment.getBoolean("read_flg")) {
							unread++;
						}
					}
					recent.add(new JSONObject().put("talk_id", talk.getInt("talk_id"))
							.put("shop_id", talk.getString("shop_id"))
							.put("shop_name", Backend.shop(talk.getString("shop_id")).getString("name"))
							.put("unread_count", unread).put("last_comment_at", last(talk)));
				}
				Collections.sort(recent, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return b.optString("last_comment_at").compareTo(a.optString("last_comment_at"));
					}
				});
				return Backend.ok().put("shop_list", prefectures).put("recent_talk_list", new JSONArray(recent));
			}
		});
		Backend.route("/api/talk/talk-comment-list", new Backend.Handler() {
			@Override
			public Object handle(Backend.Request request) throws Exception {
				JSONArray talks = talks(request.user());
				JSONObject talk = find(talks, "talk_id", request.get("talk_id", ""));
				if (talk == null) {
					talk = find(talks, "shop_id", request.get("shop_id", ""));
				}
				if (talk == null) {
					if (Backend.shop(request.get("shop_id", "")) == null) {
						return notFound("no shop " + request.get("shop_id"));
					}
					int talkId = 7001;
					for (int i = 0; i < talks.length(); i++) {
						talkId = Math.max(talkId, talks.getJSONObject(i).getInt("talk_id") + 1);
					}
					String tutorial = Backend.data.getJSONObject("talks").getString("tutorial");
					JSONObject comment = new JSONObject().put("talk_comment_id", talkId * 100 + 1).put("is_me", false)
							.put("message", tutorial).put("content_type", "text").put("image_url", "")
							.put("read_flg", false).put("tutorial_flg", true).put("delete_flg", false)
							.put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
					talk = new JSONObject().put("talk_id", talkId).put("shop_id", request.get("shop_id"))
							.put("comments", new JSONArray().put(comment));
					talks.put(talk);
				}
				JSONArray comments = new JSONArray(talk.getJSONArray("comments").toString());
				for (int i = 0; i < comments.length(); i++) {
					if (!comments.getJSONObject(i).getBoolean("is_me")) {
						talk.getJSONArray("comments").getJSONObject(i).put("read_flg", true);
					}
				}
				return Backend.ok().put("talk_id", talk.getInt("talk_id"))
						.put("admin_image_url", Backend.data.getJSONObject("talks").getString("admin_image_url"))
						.put("comments", comments);
			}
		});
		Backend.route("/api/talk/comment-delete", new Backend.Handler() {
			@Override
			public Object handle(Backend.Request request) throws Exception {
				JSONArray talks = talks(request.user());
				for (int i = 0; i < talks.length(); i++) {
					JSONArray comments = talks.getJSONObject(i).getJSONArray("comments");
					JSONObject comment = find(comments, "talk_comment_id", request.get("talk_comment_id", ""));
					if (comment != null && comment.getBoolean("is_me")) {
						comments.remove(index(comments, comment));
						return Backend.ok().put("status", "200");
					}
				}
				return Backend.ok().put("status", "404");
			}
		});
		Backend.route("/api/talk/talk-delete", new Backend.Handler() {
			@Override
			public Object handle(Backend.Request request) throws Exception {
				JSONArray talks = talks(request.user());
				JSONObject talk = find(talks, "talk_id", request.get("talk_id", ""));
				if (talk == null) {
					return Backend.ok().put("status", "404");
				}
				talks.remove(index(talks, talk));
				return Backend.ok().put("status", "200");
			}
		});
		Backend.route("/api/talk/talk-comment-movie", new Backend.Handler() {
			@Override
			public Object handle(Backend.Request request) throws Exception {
				String id = request.get("talk_comment_id", "");
				if (!has(id, "movie")) {
					return notFound("no movie " + id);
				}
				return new Backend.Raw(200, "video/mp4", ("movie of talk comment " + id).getBytes(StandardCharsets.UTF_8));
			}
		});
		Backend.route("/api/talk/talk-comment-image", new Backend.Handler() {
			@Override
			public Object handle(Backend.Request request) throws Exception {
				String id = request.get("talk_comment_id", "");
				if (!has(id, "image")) {
					return notFound("no image " + id);
				}
				return new Backend.Raw(200, "image/png", ImageApi.png(Integer.parseInt(id) * 2654435, 400, 300));
			}
		});
	}

	static Backend.Raw notFound(String message) throws Exception {
		return new Backend.Raw(404, "application/json; charset=utf-8",
				Backend.status("404").put("message", message).toString().getBytes(StandardCharsets.UTF_8));
	}

	/** True when a talk of some user has the comment, of this content type. */
	static boolean has(String id, String contentType) throws Exception {
		JSONArray users = Backend.users.names();
		for (int u = 0; users != null && u < users.length(); u++) {
			JSONArray talks = Backend.users.getJSONObject(users.getString(u)).optJSONArray("talks");
			for (int i = 0; talks != null && i < talks.length(); i++) {
				JSONObject comment = find(talks.getJSONObject(i).getJSONArray("comments"), "talk_comment_id", id);
				if (comment != null && comment.getString("content_type").equals(contentType)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The user's talks, copied from the data file when it has none yet. */
	static JSONArray talks(JSONObject user) throws Exception {
		if (!user.has("talks")) {
			user.put("talks", new JSONArray(Backend.data.getJSONObject("talks").getJSONArray("seed").toString()));
		}
		return user.getJSONArray("talks");
	}

	/** The first object of the array whose field reads as the value, or null. */
	static JSONObject find(JSONArray array, String field, String value) throws Exception {
		for (int i = 0; i < array.length(); i++) {
			if (array.getJSONObject(i).get(field).toString().equals(value)) {
				return array.getJSONObject(i);
			}
		}
		return null;
	}

	static int index(JSONArray array, JSONObject object) throws Exception {
		for (int i = 0; i < array.length(); i++) {
			if (array.get(i) == object) {
				return i;
			}
		}
		return -1;
	}

	/** The time of the talk's latest comment ("" when it has none). */
	static String last(JSONObject talk) throws Exception {
		JSONArray comments = talk.getJSONArray("comments");
		return comments.length() == 0 ? "" : comments.getJSONObject(comments.length() - 1).getString("created_at");
	}
}
