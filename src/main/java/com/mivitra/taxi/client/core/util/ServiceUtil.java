/*
 * Builds JSON request bodies for service calls. The constants give the wire key names, plus a few
 * fixed values. Each getJSON method creates a new JSONObject, puts its arguments under those keys
 * and returns it. If a put throws JSONException, the stack trace is printed and the partly filled
 * object is still returned. Some requests add fixed values: app type, platform, revision and app
 * name when authorising, isDriver false for receipts, and a numeric type for the two email
 * requests.
 */
package com.mivitra.taxi.client.core.util;

import android.content.Context;
import android.text.TextUtils;

import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.library.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceUtil {
	/**
	 * These strings are the field names the server receives; changing one renames that field in
	 * every request that uses it.
	 */
	public static final String PARAM_DATA_ENCODE = "dataObjEncode";
	public static final String PARAM_PROMOTION_CODE = "promotionCode";
	public static final String PARAM_POSTAL_CODE = "postalCode";
	public static final String PARAM_EXPIRE_DATE = "expiredDate";
	public static final String PARAM_VEHICLE_TYPE = "vehicleType";
	public static final String PARAM_LIST_CARD = "listCard";
	public static final String PARAM_FIRST_NAME = "firstName";
	public static final String PARAM_LAST_NAME = "lastName";
	public static final String PARAM_APP_NAME = "appName";
	public static final String PARAM_CARD_NUMBER = "cardNumber";
	public static final String PARAM_CARD_HOLDER = "cardHolder";
	public static final String PARAM_DEVICE_TOKEN = "deviceToken";
	public static final String PARAM_IS_DRIVER = "isDriver";
	public static final String PARAM_GATEWAY = "gateway";
	public static final String PARAM_LIST_INBOX = "listInbox";
	public static final String PARAM_COMMENT = "comment";
	public static final String PARAM_START = "start";
	public static final String PARAM_TIPS = "tips";
	public static final String PARAM_FLEET_ID = "fleetId";
	public static final String PARAM_STATUS = "status";
	public static final String PARAM_USER_ID = "userId";
	public static final String PARAM_BOOK_ID = "bookId";
	public static final String PARAM_LIMIT = "limit";
	public static final String PARAM_SKIP = "skip";
	public static final String PARAM_EMAIL = "email";
	public static final String PARAM_PHONE = "phone";
	public static final String PARAM_BODY = "body";
	public static final String PARAM_APP_TYPE = "appType";
	public static final String PARAM_PLATFORM = "platform";
	public static final String PARAM_REVISION = "rv";
	public static final String PARAM_END = "end";
	public static final String PARAM_LIKE = "like";
	public static final String PARAM_CVV = "cvv";
	public static final String PARAM_NUM = "num";
	public static final String PARAM_ID = "id";
	public static final String PARAM_IME = "ime";

	/**
	 * APP_TYPE and PLATFORM are values, not keys. TYPE, CITY, GEO and DATE are keys even though
	 * they lack the PARAM_ prefix.
	 */
	public static final String APP_TYPE = "passenger";
	public static final String PLATFORM = "android";
	public static final String PARAM_NAME = "name";
	public static final String TYPE = "type";
	public static final String PARAM_RESERVATION = "reservation";

	public static final String CITY = "city";
	public static final String GEO = "geo";
	public static final String DATE = "date";

	/**
	 * Example: limit 20, skip 40 and true produce the limit, skip and reservation fields; the
	 * two-argument overload below leaves out reservation entirely.
	 */
	public static JSONObject getJSONGetListBook(int limit, int skip,boolean isReservation) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put(PARAM_LIMIT, limit);
			jsonObj.put(PARAM_SKIP, skip);
			jsonObj.put(PARAM_RESERVATION, isReservation);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	public static JSONObject getJSONGetListBook(int limit, int skip) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put(PARAM_LIMIT, limit);
			jsonObj.put(PARAM_SKIP, skip);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * Phone, fleet id and device token come from UserInfo, and the device id comes from
	 * DeviceUtil; a null value leaves its key out, because org.json's put removes the name for
	 * null. Revision and app name are fixed literals.
	 */
	public static JSONObject getJSONAuthorise(UserInfo mUserInfo, Context mContext) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put(PARAM_PHONE, mUserInfo.getPhone());
			jsonObj.put(PARAM_FLEET_ID, mUserInfo.getFleetId());
			jsonObj.put(PARAM_DEVICE_TOKEN, mUserInfo.getDeviceToken());
			jsonObj.put(PARAM_APP_TYPE, APP_TYPE);
			jsonObj.put(PARAM_PLATFORM, PLATFORM);
			jsonObj.put(PARAM_REVISION, "2.15.0");
			jsonObj.put(PARAM_APP_NAME, "royal_p");
			jsonObj.put(PARAM_IME, DeviceUtil.getDeviceId(mContext));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * Inbox paging is expressed as a start and end pair, together with the fixed passenger app
	 * type.
	 */
	public static JSONObject getJSONGetListInbox(int end, String fleetID, int start, String userID) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put(PARAM_APP_TYPE, APP_TYPE);
			jsonObj.put(PARAM_END, end);
			jsonObj.put(PARAM_FLEET_ID, fleetID);
			jsonObj.put(PARAM_START, start);
			jsonObj.put(PARAM_USER_ID, userID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	public static JSONObject getJSONReadInbox(String id, String userID) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put(PARAM_ID, id);
			jsonObj.put(PARAM_USER_ID, userID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * Each id in the list becomes one element of the listInbox array.
	 */
	public static JSONObject getJSONDeleteInbox(ArrayList<String> listID) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put(PARAM_LIST_INBOX, new JSONArray(listID));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * The data argument is sent under dataObjEncode next to the plain profile fields; tips is sent
	 * as an integer.
	 */
	public static JSONObject getJSONUpdatePassengerInfo(String data,String email,String firstName,String lastName,int tips) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put(PARAM_DATA_ENCODE, data);
			jsonObj.put(PARAM_EMAIL, email);
			jsonObj.put(PARAM_FIRST_NAME, firstName);
			jsonObj.put(PARAM_LAST_NAME, lastName);
			jsonObj.put(PARAM_TIPS, tips);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * isDriver is always false, so the receipt query is made from the passenger side.
	 */
	public static JSONObject getJSONGetListReceipt(int start, String userId, String fleetId, int status,int num) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put(PARAM_START, start);
			jsonObj.put(PARAM_USER_ID, userId);
			jsonObj.put(PARAM_FLEET_ID, fleetId);
			jsonObj.put(PARAM_STATUS, status);
			jsonObj.put(PARAM_NUM, num);
			jsonObj.put(PARAM_IS_DRIVER, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * The given array is placed as it is under listCard.
	 */
	public static JSONObject getJSONDeleteCard(JSONArray localToken) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put(PARAM_LIST_CARD, localToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * Every card field, cvv included, is sent as a string under its own key, with the gateway name
	 * last.
	 */
	public static JSONObject getJSONEdtCard(String idFleetid, String idUser, String numberCard, String expiredDate, String cardHolder, String postalCode, String cvv, String gateWay) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put(PARAM_FLEET_ID, idFleetid);
			jsonObj.put(PARAM_USER_ID, idUser);
			jsonObj.put(PARAM_CARD_NUMBER, numberCard);
			jsonObj.put(PARAM_EXPIRE_DATE, expiredDate);
			jsonObj.put(PARAM_CARD_HOLDER, cardHolder);
			jsonObj.put(PARAM_POSTAL_CODE, postalCode);
			jsonObj.put(PARAM_CVV, cvv);
			jsonObj.put(PARAM_GATEWAY, gateWay);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	public static JSONObject getJSONCancelJob(String fleetId,String bookId) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put(PARAM_FLEET_ID, fleetId);
			jsonObj.put(PARAM_BOOK_ID, bookId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * This request sets appType to the literal "driver" instead of APP_TYPE, and the message text
	 * goes under body.
	 */
	public static JSONObject getJSONSendMessage(String fleetId, String bookId, String phone, String message,String id) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put(PARAM_BOOK_ID, bookId);
			jsonObj.put(PARAM_FLEET_ID, fleetId);
			jsonObj.put(PARAM_PHONE, phone);
			jsonObj.put(PARAM_BODY, message);
			jsonObj.put(PARAM_APP_TYPE, "driver");
			jsonObj.put(PARAM_ID, id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * like is a boolean and comment is sent beside it as given.
	 */
	public static JSONObject getJSONLike(String bookID,boolean isLike,String comment) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put(PARAM_BOOK_ID, bookID);
			jsonObj.put(PARAM_LIKE, isLike);
			jsonObj.put(PARAM_COMMENT, comment);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * city is added only when it is non-empty. Only geo[0] and geo[1] are read, so the array needs
	 * at least two elements; otherwise the index error escapes the JSONException catch.
	 */
	public static JSONObject getJSONPromotionCode(String fleetId, String promotionCode, String date,double[] geo, String city) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put(PARAM_FLEET_ID, fleetId);
			jsonObj.put(PARAM_PROMOTION_CODE, promotionCode);
			jsonObj.put(DATE, date);
			if(!TextUtils.isEmpty(city)) {
				jsonObj.put(CITY, city);
			}
			List<Double> list = new ArrayList<>();
			list.add(geo[0]);
			list.add(geo[1]);
			jsonObj.put(GEO, new JSONArray(list));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * type 4 marks this email request. It carries a name and an email, while the receipt request
	 * below uses type 2 with an email and a book id.
	 */
	public static JSONObject getJSONSendEmail(String name,String email) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put(TYPE, 4);
			jsonObj.put(PARAM_NAME, name);
			jsonObj.put(PARAM_EMAIL, email);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	public static JSONObject getJSONSendReceipt(String email,String bookId) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put(TYPE, 2);
			jsonObj.put(PARAM_EMAIL, email);
			jsonObj.put(PARAM_BOOK_ID, bookId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * Sends the fleet id and vehicle type used to look up a map icon.
	 */
	public static JSONObject getJSONGetIconOnMap(String fleetId,String vehicleType) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put(PARAM_FLEET_ID, fleetId);
			jsonObj.put(PARAM_VEHICLE_TYPE, vehicleType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}
}
