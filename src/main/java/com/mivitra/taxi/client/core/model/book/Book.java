/*
 * Represents one taxi booking on the client: the request the passenger builds, plus the driver,
 * payment, zone and status details the server reports back. Server status strings are turned into
 * the int constants by setStatus(String), and getStatusString turns those constants into string
 * resource ids for display. The nested BookingTypeAdapter lets Gson write a booking as a nested
 * request payload and read a server booking object back. The two shapes differ: serialize writes
 * only request fields, while deserialize runs through the response blocks in a fixed order, and
 * later blocks override earlier ones. Equality and hashing depend only on bookId.
 */
package com.mivitra.taxi.client.core.model.book;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.mivitra.taxi.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Implements Serializable, so Java serialization writes every non-transient field. That includes
 * both BookingLocation fields, whose class must therefore be serializable too, or writing fails at
 * runtime.
 */
public class Book implements Serializable {

    /**
     * Stored by setPickUpTime whenever it receives a null or empty pick-up time, so pickUpTime is
     * never left blank after that setter runs.
     */
    public static final String BOOK_NOW = "Now";
    public static final int STATUS_NOW = 0;
    public static final int STATUS_PRE = 1;
    /**
     * Status codes for the status field. The string mapping in setStatus(String) only produces
     * PENDING through CONFIRM_PRE, so REMOVE and REMOVE_ADD can only be stored through
     * setStatus(int).
     */
    public static final int PENDING = 0;
    public static final int CONFIRM = 1;
    public static final int IN_CAR = 2;
    public static final int DROP_OFF = 3;
    public static final int PRE = 4;
    public static final int CONFIRM_PRE = 5;
    public static final int REMOVE = -1;
    public static final int REMOVE_ADD = -2;

    private String bookId;
    private String driverFirstName;
    private String driverLastName;
    private String driverAvatar;
    private String plateNumber;
    private BookingLocation pickup;
    private BookingLocation destination;
    private String pickUpTime;
    private int status;

    private String fleetId;
    private String liked;
    private String policies;
    private String driverPhone;
    private double driverLat;
    private double driverLon;

    private int tip;
    private String gateway;
    private String promo;
    private String cardMask;
    private String localToken;
    private String crossToken;

    private String vehicleType;
    private String vehicleTypeRequest;
    private String maximumBookAhead;
    private String minimumBookAhead;
    private String note;
    private String airline;
    private String flightNumber;
    /**
     * The default -1 tells serialize to leave out the moreInfo flight block. Deserialize never
     * reads a type back, so a parsed booking keeps -1 here.
     */
    private int type = -1;
    private double preAuthorizedAmount;
    /**
     * Held and exposed only through its getter and setter. Neither adapter method reads or writes
     * it.
     */
    private int updateStatus;

    private String time;
    private String distance;
    private String fare;
    private String fareString;

    private String bookFrom;
    /**
     * Both of these are written into the request object: hourly under "hourly", and typeMode under
     * the key "type". This is a different value from the type field above, which only appears
     * inside flightInfo.
     */
    private int hourly;
    private int typeMode;

    private boolean isActive;
    private boolean crossZone;
    private boolean sameZone;
    private boolean isCredit;
    private boolean timePickUp;
    /**
     * Starts as true. Deserialize overwrites it only when the JSON carries a non-object
     * preAuthorized value.
     */
    private boolean preAuthorized = true;

    /**
     * Defaults to ONE_WAY. The adapter neither writes nor reads the mode, so a deserialized
     * booking always reports ONE_WAY until a caller sets it.
     */
    private Mode mode = Mode.ONE_WAY;
    private String currencyISO;
    private String currencySymbol;

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }
    public String getFlightNumber() {
        return flightNumber;
    }

    public void setFlightNumber(String flightNumber) {
        this.flightNumber = flightNumber;
    }
    public String getAirline() {
        return airline;
    }

    public void setAirline(String airline) {
        this.airline = airline;
    }

    public int getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(int updateStatus) {
        this.updateStatus = updateStatus;
    }

    public String getVehicleTypeRequest() {
        return vehicleTypeRequest;
    }

    public void setVehicleTypeRequest(String vehicleTypeRequest) {
        this.vehicleTypeRequest = vehicleTypeRequest;
    }

    public String getCardMask() {
        return cardMask;
    }

    public void setCardMask(String cardMask) {
        this.cardMask = cardMask;
    }

    public int getTip() {
        return tip;
    }

    public void setTip(int tip) {
        this.tip = tip;
    }

    public String getPromo() {
        return promo;
    }

    public void setPromo(String promo) {
        this.promo = promo;
    }

    public String getLocalToken() {
        return localToken;
    }

    public void setLocalToken(String localToken) {
        this.localToken = localToken;
    }

    public String getCrossToken() {
        return crossToken;
    }

    public void setCrossToken(String crossToken) {
        this.crossToken = crossToken;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    /**
     * Falls back to "$" when the symbol is null or empty, so callers always get a printable
     * symbol.
     */
    public String getCurrencySymbol() {
        return TextUtils.isEmpty(currencySymbol) ? "$" : currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    /**
     * Falls back to "USD" when the code is null or empty, mirroring the symbol fallback above.
     */
    public String getCurrencyISO() {
        return TextUtils.isEmpty(currencyISO) ? "USD" : currencyISO;
    }

    public void setCurrencyISO(String currencyISO) {
        this.currencyISO = currencyISO;
    }

    public double getDriverLat() {
        return driverLat;
    }

    public void setDriverLat(double driverLat) {
        this.driverLat = driverLat;
    }

    public double getDriverLon() {
        return driverLon;
    }

    public void setDriverLon(double driverLon) {
        this.driverLon = driverLon;
    }

    public BookingLocation getPickup() {
        return pickup;
    }

    public void setPickup(BookingLocation pickup) {
        this.pickup = pickup;
    }

    public BookingLocation getDestination() {
        return destination;
    }

    public void setDestination(BookingLocation destination) {
        this.destination = destination;
    }

    public String getPickUpTime() {
        return pickUpTime;
    }

    /**
     * Null and empty input both become BOOK_NOW. Deserialize sets the time through this method, so
     * a blank server time also ends up as "Now".
     */
    public void setPickUpTime(String pickUpTime) {
        if(TextUtils.isEmpty(pickUpTime)){
            this.pickUpTime = BOOK_NOW;
        }else {
            this.pickUpTime = pickUpTime;
        }
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    /**
     * Builds its text from vehicleTypeRequest, not vehicleType. For example, "Sedan" with plate
     * "ABC123" gives "Sedan/ ABC123", and with no plate it gives just "Sedan".
     */
    public String getVehicleTypeAndPlat(){
        return !TextUtils.isEmpty(plateNumber) ? String.format("%s/ %s", vehicleTypeRequest, plateNumber) : vehicleTypeRequest;
    }

    public String getFleetId() {
        return fleetId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getBookFrom() {
        return bookFrom;
    }

    public void setBookFrom(String bookFrom) {
        this.bookFrom = bookFrom;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Maps a server status word to a constant. Both "booked" and "arrived" become CONFIRM,
     * "confirmed" becomes CONFIRM_PRE, and any unlisted word becomes PENDING. The argument must be
     * non-null, because a switch on a null String throws NullPointerException.
     */
    public void setStatus(String status) {
        switch (status) {
            case "confirmed":
                setStatus(CONFIRM_PRE);
                break;
            case "pre":
                setStatus(PRE);
                break;
            case "booked":
            case "arrived":
                setStatus(CONFIRM);
                break;
            case "engaged":
                setStatus(IN_CAR);
                break;
            case "droppedOff":
                setStatus(DROP_OFF);
                break;
            default:
                setStatus(PENDING);
        }
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns a resource id rather than text. IN_CAR, CONFIRM, CONFIRM_PRE and DROP_OFF each get
     * their own string. PRE, PENDING, REMOVE, REMOVE_ADD and any other value all show
     * status_pending.
     */
    public int getStatusString() {
        int resource;
        switch (getStatus()) {
            case IN_CAR:
                resource = R.string.status_pickup;
                break;
            case CONFIRM:
                resource = R.string.status_confirm;
                break;
            case CONFIRM_PRE:
                resource = R.string.status_confirm_reservation;
                break;
            case DROP_OFF:
                resource = R.string.status_drop_off;
                break;
            default:
                resource = R.string.status_pending;
        }
        return resource;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getDriverFirstName() {
        return driverFirstName;
    }

    public void setDriverFirstName(String driverFirstName) {
        this.driverFirstName = driverFirstName;
    }

    public String getDriverLastName() {
        return driverLastName;
    }

    public void setDriverLastName(String driverLastName) {
        this.driverLastName = driverLastName;
    }

    public boolean isCrossZone() {
        return crossZone;
    }

    public void setCrossZone(boolean crossZone) {
        this.crossZone = crossZone;
    }

    public boolean isSameZone() {
        return sameZone;
    }

    public void setSameZone(boolean sameZone) {
        this.sameZone = sameZone;
    }

    public boolean isTimePickUp() {
        return timePickUp;
    }

    public void setTimePickUp(boolean timePickUp) {
        this.timePickUp = timePickUp;
    }

    public boolean isPreAuthorized() {
        return preAuthorized;
    }

    public void setPreAuthorized(boolean preAuthorized) {
        this.preAuthorized = preAuthorized;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public String getDriverAvatar() {
        return driverAvatar;
    }

    public void setDriverAvatar(String driverAvatar) {
        this.driverAvatar = driverAvatar;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getLiked() {
        return liked;
    }

    public void setLiked(String liked) {
        this.liked = liked;
    }

    public String getPolicies() {
        return policies;
    }

    public void setPolicies(String policies) {
        this.policies = policies;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public void setDriverPhone(String driverPhone) {
        this.driverPhone = driverPhone;
    }

    public boolean isCredit() {
        return isCredit;
    }

    public void setIsCredit(boolean isCredit) { this.isCredit = isCredit; }

    public String getMinimumBookAhead() {
        return minimumBookAhead;
    }

    public void setMinimumBookAhead(String minimumBookAhead) {
        this.minimumBookAhead = minimumBookAhead;
    }

    public String getMaximumBookAhead() {
        return maximumBookAhead;
    }

    public void setMaximumBookAhead(String maximumBookAhead) {
        this.maximumBookAhead = maximumBookAhead;
    }

    public String getFare() {
        return fare;
    }

    public void setFare(String fare) {
        this.fare = fare;
    }

    public String getFareString() {
        return fareString;
    }

    public void setFareString(String fareString) {
        this.fareString = fareString;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getHourly() {
        return hourly;
    }

    public void setHourly(int hourly) {
        this.hourly = hourly;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTypeMode() {
        return typeMode;
    }

    public void setTypeMode(int typeMode) {
        this.typeMode = typeMode;
    }

    public double getPreAuthorizedAmount() { return preAuthorizedAmount; }

    public void setPreAuthorizedAmount(double preAuthorizedAmount) { this.preAuthorizedAmount = preAuthorizedAmount; }

    public Book(){

    }

    public Book(String bookId){
        this.bookId = bookId;
    }

    /**
     * Two bookings with the same bookId are equal whatever their other fields hold. Sets and maps
     * of Book therefore treat a refreshed copy of a booking as the same entry.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Book && bookId.equals(((Book) o).getBookId());
    }

    @Override
    public int hashCode() {
        // A null bookId hashes to 0, and otherwise the id's own hash is used, which keeps hashing
        // consistent with the id-only equals.
        return bookId != null ? bookId.hashCode() : 0;
    }

    public enum Mode{
        ONE_WAY,
        FROM_AIRPORT,
        TO_AIRPORT,
        HOURLY
    }

    /**
     * Gson adapter that writes a booking as a request payload and reads a server booking object.
     * It has to be registered on a Gson instance to take effect for Book.
     */
    public static class BookingTypeAdapter implements JsonSerializer<Book>, JsonDeserializer<Book> {

        @Override
        public JsonElement serialize(Book booking, Type type, JsonSerializationContext jsonSerializationContext) {
            // This plain Gson has no custom adapters registered, so BookingLocation values and the
            // maps below are converted by Gson's default reflective rules.
            Gson gson = new Gson();
            JsonObject jsonObject = new JsonObject();

            jsonObject.addProperty("platform","Android");
            jsonObject.addProperty("bookFrom", booking.bookFrom);

            JsonObject psgInfoObject = new JsonObject();
            // The credit block is sent only when at least one token is present; gateway and
            // cardMask are added alongside the tokens. With no token, psgInfo is still added, just
            // as an empty object.
            if(booking.localToken!=null || booking.crossToken!=null){
                HashMap<String,String> creditInfo = new HashMap<>();
                creditInfo.put("localToken",booking.localToken);
                creditInfo.put("crossToken",booking.crossToken);
                creditInfo.put("gateway",booking.gateway);
                creditInfo.put("cardMask",booking.cardMask);
                JsonElement creditElement = gson.toJsonTree(creditInfo);
                psgInfoObject.add("creditInfo",creditElement);
            }
            jsonObject.add("psgInfo", psgInfoObject);

            JsonObject requestObject = new JsonObject();
            // Pickup is always written, while destination is added only when set. Gson's
            // toJsonTree returns JsonNull for a null pickup.
            JsonElement element = gson.toJsonTree(booking.pickup);
            requestObject.add("pickup", element);
            if(booking.destination!=null){
                element = gson.toJsonTree(booking.destination);
                requestObject.add("destination", element);
            }
            // addProperty turns a null String into a JSON null, so these keys are present even
            // when the fields are unset.
            requestObject.addProperty("pickUpTime",booking.pickUpTime);
            requestObject.addProperty("promo",booking.promo);
            requestObject.addProperty("tip",booking.tip);
            requestObject.addProperty("hourly", booking.hourly);
            requestObject.addProperty("type", booking.typeMode);
            // vehicleType holds JSON text. It is parsed so that it is embedded as a structured
            // element rather than a quoted string, which means it must be valid JSON before
            // serialize is called.
            JsonParser parser = new JsonParser();
            requestObject.add("vehicleType", parser.parse(booking.vehicleType));
            requestObject.addProperty("vehicleTypeRequest",booking.vehicleTypeRequest);
            requestObject.addProperty("fleetId",booking.fleetId);
            requestObject.addProperty("note",booking.note);
            // Flight details are sent only once type differs from -1, and the type goes into the
            // map as a string. For example, a type of 2 is written as "2".
            if(booking.type != -1) {
                JsonObject flightInfoObject = new JsonObject();
                HashMap<String,String> flightInfo = new HashMap<>();
                flightInfo.put("airline",booking.airline);
                flightInfo.put("flightNumber",booking.flightNumber);
                flightInfo.put("type",String.valueOf(booking.type));
                element = gson.toJsonTree(flightInfo);
                flightInfoObject.add("flightInfo",element);
                requestObject.add("moreInfo",flightInfoObject);
            }
            // The estimate is attached only when fare is non-empty. The raw fare goes under
            // "value" and the formatted fareString under "text", next to distance and time.
            if(!TextUtils.isEmpty(booking.fare)) {
                JsonObject estimateObject = new JsonObject();
                estimateObject.addProperty("distance",booking.distance);
                estimateObject.addProperty("time",booking.time);
                JsonObject fareObjects = new JsonObject();
                fareObjects.addProperty("value",booking.fare);
                fareObjects.addProperty("text",booking.fareString);
                estimateObject.add("fare",fareObjects);
                requestObject.add("estimate",estimateObject);
            }
            jsonObject.add("request", requestObject);

            return jsonObject;
        }

        @Override
        public Book deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            Book book = new Book();
            JsonObject object = json.getAsJsonObject();

            if (object.has("request")) {
                // Inside request, pickup is required. A missing pickup key makes get return null,
                // and the getAsJsonObject call then throws.
                JsonObject jsonRequest = object.getAsJsonObject("request");
                Gson gson = new Gson();
                // The pickup and destination objects go through a string and back into
                // BookingLocation using plain Gson.
                book.setPickup(gson.fromJson(jsonRequest.get("pickup").getAsJsonObject().toString(), BookingLocation.class));
                if(jsonRequest.has("vehicleTypeRequest")){
                    book.setVehicleTypeRequest(jsonRequest.get("vehicleTypeRequest").getAsString());
                }
                if(jsonRequest.has("note")){
                    book.setNote(jsonRequest.get("note").getAsString());
                }

                if (jsonRequest.has("destination")) {
                    book.setDestination(gson.fromJson(jsonRequest.get("destination").getAsJsonObject().toString(), BookingLocation.class));
                }

                // Only airline and flightNumber are restored from flightInfo. The type field keeps
                // its -1 default, so serializing this booking again would leave out moreInfo.
                if(jsonRequest.has("moreInfo")){
                    JsonObject jsonMoreInfo = jsonRequest.get("moreInfo").getAsJsonObject();
                    if(jsonMoreInfo.has("flightInfo")){
                        JsonObject jsonFlightInfo = jsonMoreInfo.get("flightInfo").getAsJsonObject();
                        if(jsonFlightInfo.has("airline")){
                            book.setAirline(jsonFlightInfo.get("airline").getAsString());
                        }
                        if(jsonFlightInfo.has("flightNumber")){
                            book.setFlightNumber(jsonFlightInfo.get("flightNumber").getAsString());
                        }
                    }
                }
            }

            if (object.has("offeredInfo")) {
                JsonObject jsonOfferedInfo = object.getAsJsonObject("offeredInfo");
                // The driver's position comes from offeredInfo.location. Each coordinate stays 0.0
                // when it is absent.
                if(jsonOfferedInfo.has("location")){
                    JsonObject jsonLocation = jsonOfferedInfo.getAsJsonObject("location");
                    if(jsonLocation.has("lat")){
                        book.setDriverLat(jsonLocation.get("lat").getAsDouble());
                    }
                    if(jsonLocation.has("lon")){
                        book.setDriverLon(jsonLocation.get("lon").getAsDouble());
                    }
                }
            }

            // A pick-up time nested under time is read first; a top-level pickUpTime below can
            // still replace it.
            if (object.has("time")) {
                JsonObject jsonTime = object.get("time").getAsJsonObject();
                String pickUpTime = jsonTime.get("pickUpTime").getAsString();
                book.setPickUpTime(pickUpTime);
            }

            // The meaning of the top-level pickUpTime depends on the other keys. When "code" is
            // present, it is a time string. Otherwise it only sets the timePickUp flag: a JSON
            // object counts as true, and any other value is read as a boolean.
            if(object.has("pickUpTime")){
                if(object.has("code")){
                    book.setPickUpTime(object.get("pickUpTime").getAsString());
                } else {
                    if (object.get("pickUpTime").isJsonObject()) {
                        book.setTimePickUp(true);
                    } else {
                        book.setTimePickUp(object.get("pickUpTime").getAsBoolean());
                    }
                }
            }

            if (object.has("status")) {
                book.setStatus(object.get("status").getAsString());
                // A reservation is upgraded from pending to PRE. For example, an unlisted status
                // word maps to PENDING, and with reservation true the call to setStatus("pre")
                // then stores PRE. Any mapped status is left alone.
                if(book.getStatus() == PENDING && object.has("reservation") && (object.get("reservation").getAsBoolean() == true)){
                    book.setStatus("pre");
                }
            }

            if (object.has("cancelInfo")) {
                JsonObject jsonCancelInfo = object.getAsJsonObject("cancelInfo");
                if(jsonCancelInfo.has("policies")){
                    JsonObject jsonPolicies = jsonCancelInfo.getAsJsonObject("policies");
                    if(jsonPolicies.has("value")){
                        // A JSON null value is skipped, because calling getAsString on JsonNull
                        // throws. In that case policies stays null.
                        if(!(jsonPolicies.get("value") instanceof JsonNull)){
                            book.setPolicies(jsonPolicies.get("value").getAsString());
                        }
                    }
                }
            }

            // bookId is mandatory. If it is absent, get returns null and this line throws, so the
            // whole parse fails.
            String bookId = object.get("bookId").getAsString();
            book.setBookId(bookId);

            if(object.has("bookFrom")){
                String bookFrom = object.get("bookFrom").getAsString();
                book.setBookFrom(bookFrom);
            }

            if(object.has("currencySymbol")){
                book.setCurrencySymbol(object.get("currencySymbol").getAsString());
            }
            if(object.has("currencyISO")){
                book.setCurrencyISO(object.get("currencyISO").getAsString());
            }
            if(object.has("fleetId")){
                String fleetId = object.get("fleetId").getAsString();
                book.setFleetId(fleetId);
            }
            // psgInfo comes in two shapes: an object that may carry isActive, or a bare boolean
            // that is used as the active flag directly.
            if(object.has("psgInfo")){
                if (object.get("psgInfo").isJsonObject()) {
                    JsonObject jsonPsgInfo = object.get("psgInfo").getAsJsonObject();
                    if (jsonPsgInfo.has("isActive")) {
                        book.setActive(jsonPsgInfo.get("isActive").getAsBoolean());
                    }
                } else {
                    book.setActive(object.get("psgInfo").getAsBoolean());
                }
            }

            // A drvInfo that is absent or JSON null is skipped. Each driver field inside it is
            // copied only when its key is present.
            if (object.has("drvInfo") && !object.get("drvInfo").isJsonNull()) {
                JsonObject jsonData = object.getAsJsonObject("drvInfo");

                if (jsonData.has("plateNumber")) {
                    book.setPlateNumber(jsonData.get("plateNumber").getAsString());
                }

                if (jsonData.has("liked")) {
                    book.setLiked(jsonData.get("liked").getAsString());
                }

                if (jsonData.has("firstName")) {
                    book.setDriverFirstName(jsonData.get("firstName").getAsString());
                }

                if (jsonData.has("lastName")) {
                    book.setDriverLastName(jsonData.get("lastName").getAsString());
                }

                if (jsonData.has("avatar")) {
                    book.setDriverAvatar(jsonData.get("avatar").getAsString());
                }

                if (jsonData.has("phone")) {
                    book.setDriverPhone(jsonData.get("phone").getAsString());
                }
            }

            // drvCancel wins over drvConfirm: because of the else-if, only one of the two is
            // applied. Its status replaces the one read from the top-level "status" key.
            if (object.has("drvCancel") && !object.get("drvCancel").isJsonNull()) {
                JsonObject jsonData = object.getAsJsonObject("drvCancel");

                if (jsonData.has("status")) {
                    book.setStatus(jsonData.get("status").getAsString());
                }

                if (jsonData.has("phone")) {
                    String phone = jsonData.get("phone").getAsString();
                    // The comparison calls equals on the stored driver phone, so drvInfo.phone
                    // must have set it earlier. When the phone differs, the plate read from
                    // drvInfo is cleared, so a plate is not shown with a different phone.
                    if(!book.getDriverPhone().equals(phone)){
                        book.setDriverPhone(phone);
                        book.setPlateNumber(null);
                    }
                }

                if(jsonData.has("fleetId")){
                    book.setFleetId(jsonData.get("fleetId").getAsString());
                }

            } else if (object.has("drvConfirm") && !object.get("drvConfirm").isJsonNull()) {
                JsonObject jsonData = object.getAsJsonObject("drvConfirm");

                if (jsonData.has("status")) {
                    book.setStatus(jsonData.get("status").getAsString());
                }

                if (jsonData.has("phone")) {
                    String phone = jsonData.get("phone").getAsString();
                    if(!book.getDriverPhone().equals(phone)){
                        book.setDriverPhone(phone);
                        book.setPlateNumber(null);
                    }
                }

                if(jsonData.has("fleetId")){
                    book.setFleetId(jsonData.get("fleetId").getAsString());
                }
            }

            if(object.has("promo")){
                book.setPromo(object.get("promo").getAsString());
            }

            // Each flag is false unless its key is present and true. The values are kept in locals
            // and applied at the end.
            boolean isCrossZone = object.has("crossZone") && object.get("crossZone").getAsBoolean();
            boolean isSameZone = object.has("sameZone") && object.get("sameZone").getAsBoolean();
            boolean isCredit = object.has("credit") && object.get("credit").getAsBoolean();

            if(object.has("preAuthorized")){
                // An object-valued preAuthorized is ignored, which leaves the default true. The
                // amount is read only when preAuthorized is false.
                if (!object.get("preAuthorized").isJsonObject()) {
                    boolean preAuthorized = object.get("preAuthorized").getAsBoolean();
                    book.setPreAuthorized(preAuthorized);
                    if(!preAuthorized && object.has("preAuthorizedAmount")) {
                        book.setPreAuthorizedAmount(object.get("preAuthorizedAmount").getAsDouble());
                    }
                }
            }

            // When a limit is missing, the string "-1" is stored, so both book-ahead getters
            // return a non-null value after deserialization.
            String minimumBookAhead = object.has("minimumBookAhead") ? object.get("minimumBookAhead").getAsString() : "-1";
            String maximumBookAhead = object.has("maximumBookAhead") ? object.get("maximumBookAhead").getAsString() : "-1";
            book.setMinimumBookAhead(minimumBookAhead);
            book.setMaximumBookAhead(maximumBookAhead);
            book.setCrossZone(isCrossZone);
            book.setSameZone(isSameZone);
            book.setIsCredit(isCredit);

            return book;
        }
    }

}
