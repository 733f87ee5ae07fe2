/*
 * Stand-in for the outside servers of the taxi passenger app, on this machine (the JVM reaches it through
 * stubs/hosts and trusts its certificate through stubs/truststore.p12):
 *  - the dispatch server: socket.io (Engine.IO v3 clients too) on https://127.0.0.1:443 (and http on :80). Every request event is
 *    answered by emitting the same event back to that socket (cancel is answered by cancelResult, chat by ack);
 *    acks are never called.
 *  - the fleet-code check: POST /api/verifyFleetCode {fleetId} -> {"returnCode":"200"} for a fleet of
 *    data.json, {"returnCode":"404"} otherwise.
 *  - the image host: GET of any other path -> a small placeholder PNG (or an avatar sent by editProfile).
 *  The dispatch routes answer on both ports; on 443 they are told from the map services by the dispatch host names.
 *  - Google's map web services (maps.googleapis.com) on https://127.0.0.1:443: geocode, directions, distance
 *    matrix, place autocomplete and place details; and Foursquare's venue search (api.foursquare.com).
 * Passengers, bookings, cards, inbox and receipts live in memory, seeded from data.json (fleets, promo codes,
 * passengers, blocked phones, declined cards, places); distances, times and fares are computed from coordinates.
 *
 * Ports: 80 and 443 on 127.0.0.1 (HTTP_PORT / HTTPS_PORT override them).
 *
 * Control routes for tests (port 80, JSON in and out):
 *  POST /reset                          restores the in-memory state from data.json -> {"ok":true}
 *  POST /push {"event","args":[...],"phone"?}
 *                                       emits event(...args) to the connected passengers (only to phone's when given)
 *  POST /push {"event","bookId",...}    without args, the server makes the push from its own state and applies it:
 *       accept, confirmed, startedTrip, arrive, pickup, drop, updateBDestination {placeId?}, noDriver,
 *       noShow {charge?}, cancel {canceller?, charge?}, incident, complete {payment?}, f1, chat {body},
 *       editBooking / updateBooking {placeId?, note?, pickUpInMinutes?}; and, for phone's passenger (or the one
 *       connected): nb {pickup, destination?: placeIds}, newInbox {title, content}, f2 {index?} (moves a car
 *       of the last mu answer).
 *       -> {"sent": number of sockets reached, "event", "args"}
 */
'use strict';
const fs = require('fs');
const http = require('http');
const https = require('https');
const path = require('path');
const { Server } = require('socket.io');

const IMAGES_URL = 'https://dispatch.fleet.example:443';
const MIN = 60000;
// 32x32 solid grey PNG
const PLACEHOLDER = Buffer.from('iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAIAAAD8GO2jAAAAJ0lEQVR42u3NMQ0AAAwDoEqtfxVVsWMJGCA9FoFAIBAIBAKBQPAlGKVngD3YlJ+1AAAAAElFTkSuQmCC', 'base64');

let data, state;

// ---- geometry: points are {lat, lng}; booking geo arrays are [lng, lat]
const rad = d => d * Math.PI / 180;
const round = (v, n) => Math.round(v * 10 ** n) / 10 ** n;
function meters(a, b) {
    const h = Math.sin(rad(b.lat - a.lat) / 2) ** 2
        + Math.cos(rad(a.lat)) * Math.cos(rad(b.lat)) * Math.sin(rad(b.lng - a.lng) / 2) ** 2;
    return 2 * 6371000 * Math.asin(Math.sqrt(h));
}
function offset(p, m, bearing) {
    return { lat: round(p.lat + m * Math.cos(rad(bearing)) / 111320, 6),
        lng: round(p.lng + m * Math.sin(rad(bearing)) / (111320 * Math.cos(rad(p.lat))), 6) };
}
// 30 km/h in town, 80 km/h for the part of a trip beyond 5 km
const driveSeconds = m => Math.round(Math.min(m, 5000) / 8.3 + Math.max(m - 5000, 0) / 22);
const hash = s => [...String(s)].reduce((h, c) => (h * 31 + c.charCodeAt(0)) >>> 0, 7);
function parseLatLng(s) {
    const m = /^\s*(-?\d+(?:\.\d+)?)\s*,\s*(-?\d+(?:\.\d+)?)\s*$/.exec(s || '');
    return m ? { lat: +m[1], lng: +m[2] } : null;
}
const geoPoint = loc => loc && Array.isArray(loc.geo) ? { lat: +loc.geo[1], lng: +loc.geo[0] } : null;
function encodePolyline(points) {
    let out = '', pLat = 0, pLng = 0;
    const enc = v => {
        v = v < 0 ? ~(v << 1) : v << 1;
        let s = '';
        for (; v >= 0x20; v >>= 5) s += String.fromCharCode((0x20 | (v & 0x1f)) + 63);
        return s + String.fromCharCode(v + 63);
    };
    for (const p of points) {
        const lat = Math.round(p.lat * 1e5), lng = Math.round(p.lng * 1e5);
        out += enc(lat - pLat) + enc(lng - pLng);
        pLat = lat; pLng = lng;
    }
    return out;
}
const distance = (m, imperial) => ({ text: imperial ? `${round(m / 1609.344, 1)} mi` : m < 1000 ? `${Math.round(m)} m` : `${round(m / 1000, 1)} km`, value: Math.round(m) });
const plural = (n, unit) => `${n} ${unit}${n === 1 ? '' : 's'}`;
const duration = s => ({ text: s < 3600 ? plural(Math.max(1, Math.round(s / 60)), 'min')
    : `${plural(Math.floor(s / 3600), 'hour')} ${plural(Math.round(s % 3600 / 60), 'min')}`, value: s });

// A trip along the streets: first along the parallel, then along the meridian.
function route(a, b, imperial) {
    const corner = { lat: a.lat, lng: b.lng };
    let legs = [[a, corner], [corner, b]].filter(([p, q]) => meters(p, q) >= 1);
    if (!legs.length) legs = [[a, b]];
    const steps = legs.map(([p, q], i) => {
        const m = meters(p, q), east = q.lng > p.lng, north = q.lat > p.lat;
        const heading = p.lat === q.lat ? (east ? 'east' : 'west') : (north ? 'north' : 'south');
        return { html_instructions: i === 0 ? `Head <b>${heading}</b>` : `Turn <b>${east === north ? 'left' : 'right'}</b>`,
            distance: distance(m, imperial), duration: duration(driveSeconds(m)), start_location: p, end_location: q,
            polyline: { points: encodePolyline([p, q]) }, travel_mode: 'DRIVING', m };
    });
    const m = steps.reduce((t, s) => t + s.m, 0);
    steps.forEach(s => delete s.m);
    return { meters: m, seconds: driveSeconds(m), steps, points: [a, ...legs.map(l => l[1])] };
}

// ---- places
const loc = p => ({ lat: p.lat, lng: p.lng });
const placeById = id => data.places.find(p => p.placeId === id);
function nearestPlace(pt, except) {
    return data.places.filter(p => !except || !except.includes(p))
        .reduce((best, p) => !best || meters(pt, p) < meters(pt, best) ? p : best, null);
}
function findPlaces(text, near) {
    const words = String(text || '').toLowerCase().split(/[\s,]+/).filter(Boolean);
    const found = data.places.filter(p => words.length
        && words.every(w => `${p.name} ${p.address} ${p.category}`.toLowerCase().includes(w)));
    return near ? found.sort((a, b) => meters(near, a) - meters(near, b)) : found;
}
// "lat,lng", "place_id:ID" or an address text
function resolve(s) {
    const pt = parseLatLng(s);
    if (pt) return pt;
    const p = /^place_id:/.test(s || '') ? placeById(s.slice(9)) : findPlaces(s)[0];
    return p ? loc(p) : null;
}
const bookingLocation = p => ({ address: p.address, zipCode: p.postalCode, geo: [p.lng, p.lat], city: `${p.locality}_${p.country[0]}` });
const isAirportZip = zip => !!zip && data.places.some(p => p.postalCode === zip && p.types.includes('airport'));
function components(p) {
    return [{ long_name: p.name, short_name: p.name, types: ['point_of_interest', 'establishment'] },
        { long_name: p.locality, short_name: p.locality, types: ['locality', 'political'] },
        { long_name: p.state[0], short_name: p.state[1], types: ['administrative_area_level_1', 'political'] },
        { long_name: p.country[0], short_name: p.country[1], types: ['country', 'political'] },
        { long_name: p.postalCode, short_name: p.postalCode, types: ['postal_code'] }];
}
const viewport = p => ({ northeast: offset(p, 180, 45), southwest: offset(p, 180, 225) });
const geocodeResult = p => ({ address_components: components(p), formatted_address: p.address,
    geometry: { location: loc(p), location_type: 'ROOFTOP', viewport: viewport(p) }, place_id: p.placeId, types: p.types });
const localityResult = p => ({ address_components: components(p).slice(1, 4), formatted_address: `${p.locality}, ${p.state[1]}, ${p.country[1]}`,
    geometry: { location: loc(p), location_type: 'APPROXIMATE', viewport: viewport(p) }, place_id: `${p.placeId}-locality`, types: ['locality', 'political'] });

// ---- fleets, fares, passengers
const digits = s => String(s || '').replace(/\D/g, '');
const fleetOf = id => data.fleets.find(f => f.fleetId.toLowerCase() === String(id || '').toLowerCase());
const vehicleOf = (fleet, ty) => fleet.vehicleTypes.find(v => v.ty === ty);
const driverOf = (fleet, phone) => fleet.drivers.find(d => d.phone === phone);
const needsCard = fleet => fleet.paymentClearanceHouses.some(m => m.isActive && m.type === 'credit');
const inArea = (fleet, pt) => !!pt && meters(fleet.serviceArea, pt) <= fleet.serviceArea.radiusKm * 1000;
const validEmail = e => /^[^@\s]+@[^@\s]+\.[^@\s]+$/.test(e || '');
const iso = t => new Date(t).toISOString();
const today = () => { const d = new Date(); return `${d.getFullYear()}-${String(d.getMonth() + 1).padStart(2, '0')}-${String(d.getDate()).padStart(2, '0')}`; };
function parseLocal(s) { // "yyyy-MM-dd HH:mm" as the device (this machine) writes it
    const m = /^(\d{4})-(\d{2})-(\d{2}) (\d{2}):(\d{2})/.exec(s || '');
    return m ? new Date(+m[1], m[2] - 1, +m[3], +m[4], +m[5]) : null;
}
function olderVersion(v, min) {
    const a = String(v || '0').split('.').map(Number), b = String(min).split('.').map(Number);
    for (let i = 0; i < Math.max(a.length, b.length); i++) if ((a[i] || 0) !== (b[i] || 0)) return (a[i] || 0) < (b[i] || 0);
    return false;
}

// Fare of a vehicle type for a trip (or for hours when hourly), with the airport surcharge.
function fare(fleet, vt, m, s, hours, airport) {
    const f = vt.fare;
    const base = hours ? f.perHour * hours : Math.max(f.minimum, f.base + f.perKm * m / 1000 + f.perMinute * s / 60);
    return { fare: round(base, 2), airportSurcharge: airport ? fleet.airportSurcharge : 0, isMinimum: !hours && base === f.minimum ? 1 : 0 };
}

function newPassenger(fleet, phone, seed = {}) {
    const psg = { key: `${fleet.fleetId}:${digits(phone)}`, fleetId: fleet.fleetId, phone, userId: seed.userId || `u${2000 + state.nextId++}`,
        firstName: seed.firstName || '', lastName: seed.lastName || '', email: seed.email || '', avatar: seed.avatar || '',
        tips: seed.tips || 0, editedProfile: !!seed.editedProfile, isActive: seed.isActive !== false, rev: 1,
        credits: (seed.credits || []).map(c => ({ ...c })), usedPromos: [...(seed.usedPromos || [])], receipts: [], inbox: [] };
    state.passengers[psg.key] = psg;
    return psg;
}
const userInfo = psg => ({ userId: psg.userId, fleetId: psg.fleetId, phone: psg.phone, firstName: psg.firstName, lastName: psg.lastName,
    email: psg.email, avatar: psg.avatar, tips: psg.tips, editedProfile: psg.editedProfile, isActive: psg.isActive });
const cardOut = c => { const { number, ...card } = c; return card; };
const unread = psg => psg.inbox.filter(i => !i.read).length;
const fleetInfo = fleet => ({ name: fleet.name, phone: fleet.phone, maximumBookAhead: fleet.maximumBookAhead, currency: fleet.currency,
    paymentClearanceHouses: fleet.paymentClearanceHouses, additionalService: fleet.additionalService });

// ---- bookings and receipts
const isReservation = b => b.status === 'pre' || b.status === 'confirmed';
const drvInfo = (fleet, d) => ({ vehicleType: d.vehicleType, liked: d.liked, plateNumber: d.plateNumber, firstName: d.firstName,
    lastName: d.lastName, avatar: `/images/drivers/${digits(d.phone)}.png`, phone: d.phone, fleetId: fleet.fleetId });
function makeBooking(psg, fleet, request, pickUpTime, status, creditInfo) {
    const b = { bookId: String(state.nextBookId++), owner: psg.key, fleetId: fleet.fleetId, status, request,
        pickUpTime: iso(pickUpTime), createdTime: iso(Date.now()), creditInfo, driverPhone: null, driverPos: null, chat: [] };
    state.bookings[b.bookId] = b;
    return b;
}
function wire(b) {
    const fleet = fleetOf(b.fleetId), d = b.driverPhone && driverOf(fleet, b.driverPhone);
    const w = { bookId: b.bookId, status: b.status, reservation: isReservation(b), fleetId: b.fleetId, bookFrom: fleet.name,
        currencyISO: fleet.currency.iso, currencySymbol: fleet.currency.symbol, request: b.request, time: { pickUpTime: b.pickUpTime },
        psgInfo: { isActive: true }, cancelInfo: { policies: { value: fleet.cancelPolicy } } };
    if (d) {
        w.drvInfo = drvInfo(fleet, d);
        w.offeredInfo = { location: { lat: b.driverPos.lat, lon: b.driverPos.lng } };
    }
    if (b.request.promo) w.promo = b.request.promo;
    return w;
}
function assignDriver(b) {
    const fleet = fleetOf(b.fleetId);
    if (!b.driverPhone) {
        const busy = Object.values(state.bookings).map(x => x.driverPhone);
        const free = fleet.drivers.filter(d => !busy.includes(d.phone));
        b.driverPhone = (free.find(x => x.vehicleType === b.request.vehicleTypeRequest) || free[0] || fleet.drivers[0]).phone;
    }
    if (!b.driverPos) b.driverPos = offset(geoPoint(b.request.pickup), 1200, hash(b.driverPhone) % 360);
    return driverOf(fleet, b.driverPhone);
}
// Receipt (the app's Receipt fields) of a finished booking; status 1 complete, 2 incident, 3 driver, 4 passenger,
// 5 CC, 6 no show, 7 partner.
function receiptOf(b, status, paidBy, charged, tipPercent) {
    const fleet = fleetOf(b.fleetId), psg = state.passengers[b.owner];
    const vt = vehicleOf(fleet, b.request.vehicleTypeRequest) || fleet.vehicleTypes[0];
    const from = geoPoint(b.request.pickup), to = geoPoint(b.request.destination) || from;
    const r = route(from, to);
    const hours = b.request.type === 3 ? b.request.hourly : 0;
    const airport = isAirportZip(b.request.pickup.zipCode) || isAirportZip(b.request.destination && b.request.destination.zipCode);
    // a charged cancel or no show costs the vehicle's minimum fare
    const f = !charged ? { fare: 0, airportSurcharge: 0, isMinimum: 0 } : status !== 1 ? { fare: vt.fare.minimum, airportSurcharge: 0, isMinimum: 1 }
        : fare(fleet, vt, r.meters, r.seconds, hours, airport);
    const promo = status === 1 && data.promoCodes.find(p => p.code === b.request.promo);
    const promoAmount = promo ? round(promo.type === 'percent' ? f.fare * promo.value / 100 : Math.min(promo.value, f.fare), 2) : 0;
    const subTotal = round(f.fare + f.airportSurcharge - promoAmount, 2);
    const tip = round(subTotal * (tipPercent || 0) / 100, 2);
    const techFee = charged ? fleet.techFee : 0;
    const d = b.driverPhone && driverOf(fleet, b.driverPhone);
    return { bookId: b.bookId, receiptNumber: `R${b.bookId}`, fleetId: b.fleetId, createdTime: b.createdTime, completedTime: iso(Date.now()),
        currencySymbol: fleet.currency.symbol, currencyISO: fleet.currency.iso, driverName: d ? `${d.firstName} ${d.lastName}` : '',
        customerName: `${psg.firstName} ${psg.lastName}`.trim(), bookFrom: fleet.name, platform: 'Android', vehicleType: vt.ty,
        pickup: b.request.pickup.address, destination: b.request.destination ? b.request.destination.address : '',
        paidBy, transactionStatus: status, fare: f.fare, isMinimum: f.isMinimum, airportSurcharge: f.airportSurcharge,
        airportActive: f.airportSurcharge > 0, promoAmount, subTotal, tip, techFee, techFeeActive: techFee > 0,
        total: round(subTotal + tip + techFee, 2), tax: 0, taxActive: false, rushHour: 0, rushHourActive: false,
        heavyTraffic: 0, heavyTrafficActive: false, otherFees: 0, otherFeeActive: false, meetDriverFee: 0, meetDriverActive: false };
}
function finish(b, receipt) {
    delete state.bookings[b.bookId];
    state.passengers[b.owner].receipts.unshift(receipt);
    return receipt;
}

function reset() {
    data = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));
    state = { passengers: {}, bookings: {}, avatars: {}, nextId: 1, nextBookId: 1001 };
    const now = Date.now();
    const ids = data.passengers.flatMap(s => [...(s.bookings || []), ...(s.receipts || [])].map(x => +x.bookId));
    for (const s of data.passengers) {
        const fleet = fleetOf(s.fleetId), psg = newPassenger(fleet, s.phone, s);
        const seedBooking = x => {
            state.nextBookId = +x.bookId;
            const request = { pickup: bookingLocation(placeById(x.pickupPlace)), vehicleTypeRequest: x.vehicleType, vehicleType: [x.vehicleType],
                note: x.note || '', type: 0, hourly: 0 };
            if (x.destinationPlace) request.destination = bookingLocation(placeById(x.destinationPlace));
            const b = makeBooking(psg, fleet, request, now + (x.pickUpInMinutes || 0) * MIN, x.status || 'pending');
            if (x.driverPhone) { b.driverPhone = x.driverPhone; assignDriver(b); }
            return b;
        };
        (s.bookings || []).forEach(seedBooking);
        for (const x of s.receipts || []) {
            const r = receiptOf(seedBooking(x), 1, x.paidBy, true, x.tip);
            r.completedTime = iso(now - x.completedMinutesAgo * MIN);
            r.createdTime = iso(now - x.completedMinutesAgo * MIN - 30 * MIN);
            finish(state.bookings[x.bookId], r);
        }
        psg.inbox = (s.inbox || []).map(i => ({ id: i.id, title: i.title, content: i.content, createdDate: iso(now - i.minutesAgo * MIN),
            read: !!i.read, fleetId: fleet.fleetId, userId: psg.userId }));
    }
    state.nextBookId = Math.max(1000, ...ids) + 1;
}

// ---- promo codes: "1" valid, "2" invalid, "3" expired, "4" already used
function checkPromo(psg, fleet, code, date, city) {
    const promo = data.promoCodes.find(p => p.fleetId === fleet.fleetId && p.code.toLowerCase() === String(code || '').toLowerCase());
    const day = date && date !== 'Now' ? String(date).slice(0, 10) : today();
    if (!promo || (promo.city && promo.city !== city) || day < promo.validFrom) return '2';
    if (day > promo.validUntil) return '3';
    return promo.oncePerPassenger && psg.usedPromos.includes(promo.code) ? '4' : '1';
}

// ---- cards (error codes as the app's ErrorCode knows them)
function cardType(n) {
    if (/^3[47]/.test(n)) return 'American Express';
    if (/^(5[1-5]|2[2-7])/.test(n)) return 'MasterCard';
    if (/^(6011|65|64[4-9])/.test(n)) return 'Discover';
    if (/^35/.test(n)) return 'JCB';
    return /^4/.test(n) ? 'Visa' : 'Unknown';
}
const cardNumber = p => String(p.cardNumber || '').replace(/[\s-]/g, '');
const luhn = n => [...n].reverse().reduce((t, c, i) => { let v = +c; if (i % 2) { v *= 2; if (v > 9) v -= 9; } return t + v; }, 0) % 10 === 0;
function expiry(s) {
    const m = /^\s*(\d{1,2})\s*\/\s*(\d{2}|\d{4})\s*$/.exec(s || '');
    if (!m || +m[1] < 1 || +m[1] > 12) return null;
    return new Date(m[2].length === 2 ? 2000 + +m[2] : +m[2], +m[1], 1); // first day after the month
}
function cardError(p, number) {
    if (!number) return 81714;
    if (!/^\d{12,19}$/.test(number)) return 81716;
    if (!luhn(number)) return 81715;
    if (cardType(number) === 'Unknown') return 81703;
    if (!p.cvv) return 81706;
    if (!new RegExp(`^\\d{${cardType(number) === 'American Express' ? 4 : 3}}$`).test(p.cvv)) return 81707;
    if (!expiry(p.expiredDate)) return 81710;
    if (expiry(p.expiredDate) < new Date()) return 2004;
    if (String(p.cardHolder || '').length > 175) return 81723;
    if (/[^A-Za-z0-9 -]/.test(p.postalCode || '')) return 81813;
    if (String(p.postalCode || '').replace(/[^A-Za-z0-9]/g, '').length > 9) return 81809;
    return data.declinedCards.includes(number) ? 2000 : 0;
}

// ---- socket requests: handler(payload, passenger, fleet, socket) returns the reply (null: no reply)
const handlers = {
    getUserInfo: (p, psg, fleet) => ({ ...userInfo(psg), credits: psg.credits.map(cardOut), fleetInfo: fleetInfo(fleet) }),
    getLB(p, psg) {
        const own = Object.values(state.bookings).filter(b => b.owner === psg.key).sort((a, b) => a.pickUpTime.localeCompare(b.pickUpTime));
        const page = list => list.slice(p.skip || 0, (p.skip || 0) + (p.limit || 20)).map(wire);
        return { booking: page(own.filter(b => !isReservation(b))), reservation: page(own.filter(isReservation)) };
    },
    gListBooking(p, psg) {
        return Object.values(state.bookings).filter(b => b.owner === psg.key && isReservation(b) === !!p.reservation)
            .sort((a, b) => a.pickUpTime.localeCompare(b.pickUpTime)).slice(p.skip || 0, (p.skip || 0) + (p.limit || 20)).map(wire);
    },
    getAdditionalService: (p, psg, fleet) => ({ code: '1', additionalService: fleet.additionalService }),
    mu(p, psg, fleet, socket) {
        const pt = Array.isArray(p) && { lat: +p[1], lng: +p[0] };
        if (!inArea(fleet, pt)) return { code: 0 };
        const t = Math.floor(Date.now() / 30000), busy = Object.values(state.bookings).map(b => b.driverPhone);
        const carAt = (d, tt) => { const c = offset(pt, 250 + hash(d.phone) % 1500, (hash(d.phone) + tt * 7) % 360); return [c.lng, c.lat]; };
        const drivers = {}, cars = [];
        for (const vt of fleet.vehicleTypes) {
            drivers[vt.ty] = fleet.drivers.filter(d => d.vehicleType === vt.ty && !busy.includes(d.phone))
                .map(d => ({ cur: carAt(d, t), prev: carAt(d, t - 1), phone: d.phone, fleetId: fleet.fleetId }));
            cars.push(...drivers[vt.ty]);
        }
        socket.data.cars = cars;
        const vehicleType = fleet.vehicleTypes.map(({ fare, ...vt }) => ({ ...vt, di: [vt.ty] }));
        return { code: 1, result: { vehicleType, drivers, info: [fleet.fleetId, fleet.unit] } };
    },
    // [destZip, pickupZip, vehicleTypeRequest, fleet id from mu, metres, isReservation, seconds (hourly: hours * 60)]
    fe(p, psg, fleet) {
        const f = fleetOf(p[3]) || fleet, vt = vehicleOf(f, p[2]);
        if (!vt) return { code: '2' };
        const m = +p[4] || 0, hours = m === 0 ? (+p[6] || 0) / 60 : 0;
        const e = fare(f, vt, m, +p[6] || 0, hours, isAirportZip(p[0]) || isAirportZip(p[1]));
        return { code: '1', value: (e.fare + e.airportSurcharge).toFixed(2), currencyISO: f.currency.iso };
    },
    checkPromotionCode: (p, psg, fleet) => ({ code: checkPromo(psg, fleetOf(p.fleetId) || fleet, p.promotionCode, p.date, p.city) }),
    rq(p, psg, fleet) {
        const r = p.request || {}, f = fleetOf(r.fleetId) || fleet, now = Date.now();
        const pickup = geoPoint(r.pickup), dest = geoPoint(r.destination);
        const reservation = !!r.pickUpTime && r.pickUpTime !== 'Now';
        const when = reservation ? parseLocal(r.pickUpTime) : new Date(now);
        const credit = p.psgInfo && p.psgInfo.creditInfo;
        const card = credit && psg.credits.find(c => c.localToken === credit.localToken);
        const vt = vehicleOf(f, r.vehicleTypeRequest) || f.vehicleTypes[0];
        const info = { bookId: '0', credit: !needsCard(f) || !!card, sameZone: inArea(f, pickup) && (!dest || inArea(f, dest)),
            crossZone: inArea(f, pickup) && !!dest && !inArea(f, dest), pickUpTime: true, minimumBookAhead: '-1', maximumBookAhead: '-1',
            preAuthorized: true, currencyISO: f.currency.iso, psgInfo: { isActive: psg.isActive },
            promo: r.promo ? checkPromo(psg, f, r.promo, r.pickUpTime, r.pickup && r.pickup.city) : '1' };
        if (reservation) {
            const ahead = when ? (when - now) / MIN : -1;
            if (ahead < 0) Object.assign(info, { pickUpTime: false, minimumBookAhead: '0' });
            else if (ahead < f.minimumBookAhead) Object.assign(info, { pickUpTime: false, minimumBookAhead: String(f.minimumBookAhead) });
            else if (ahead > f.maximumBookAhead * 1440) Object.assign(info, { pickUpTime: false, maximumBookAhead: String(f.maximumBookAhead) });
        }
        if (card && expiry(card.expiredDate) < new Date()) {
            const estimate = r.estimate && r.estimate.fare && parseFloat(r.estimate.fare.value);
            Object.assign(info, { preAuthorized: false, preAuthorizedAmount: estimate || vt.fare.minimum });
        }
        if (!info.credit || !(info.sameZone || info.crossZone) || !info.pickUpTime || !info.preAuthorized || !psg.isActive || info.promo !== '1') {
            return { code: false, info };
        }
        const b = makeBooking(psg, f, r, when, reservation ? 'pre' : 'pending', credit);
        if (r.promo) psg.usedPromos.push(data.promoCodes.find(x => x.code.toLowerCase() === r.promo.toLowerCase()).code);
        return { code: true, bookId: b.bookId, pickUpTime: b.pickUpTime };
    },
    cancel(p, psg, fleet, socket) {
        const b = state.bookings[p.bookId];
        if (!b || b.owner !== psg.key || b.status === 'engaged' || b.status === 'droppedOff') {
            socket.emit('cancelResult', { code: 0, bookId: p.bookId });
        } else {
            finish(b, receiptOf(b, 4, 'Canceled by passenger', false));
            socket.emit('cancelResult', { code: 1, bookId: p.bookId });
        }
        return null;
    },
    chat(p, psg, fleet, socket) {
        const b = state.bookings[p.bookId];
        if (b && b.owner === psg.key && b.driverPhone) {
            b.chat.push({ id: p.id, from: 'passenger', body: p.body, time: iso(Date.now()) });
            socket.emit('ack', { id: p.id });
        }
        return null;
    },
    ack: () => null,
    rating(p, psg) {
        const receipt = psg.receipts.find(r => r.bookId === p.bookId);
        if (!receipt) return { code: '0' };
        Object.assign(receipt, { like: !!p.like, receiptComment: p.comment || '' });
        return { code: '1' };
    },
    sendMailApp(p, psg) {
        if (!validEmail(p.email)) return { returnCode: '406' };
        if (+p.type === 2 && !psg.receipts.some(r => r.bookId === p.bookId)) return { returnCode: '404' };
        (state.mails = state.mails || []).push({ from: psg.userId, ...p });
        return { returnCode: '200' };
    },
    editProfile(p, psg) {
        if (!p.firstName || !p.lastName || !validEmail(p.email)) return { returnCode: 406 };
        if (p.dataObjEncode) {
            const bytes = Buffer.from(p.dataObjEncode, 'base64');
            psg.avatar = `/images/avatars/${psg.userId}-${state.nextId++}.${bytes[0] === 0x89 ? 'png' : 'jpg'}`;
            state.avatars[psg.avatar] = bytes;
        }
        Object.assign(psg, { firstName: p.firstName, lastName: p.lastName, email: p.email, tips: +p.tips || 0, editedProfile: true });
        psg.rev++;
        return { returnCode: 200, response: { firstName: psg.firstName, lastName: psg.lastName, email: psg.email, avatar: psg.avatar, tips: psg.tips } };
    },
    createCreditToken(p, psg, fleet) {
        const number = cardNumber(p), error = cardError(p, number);
        if (error) return { returnCode: error };
        const n = state.nextId++;
        const card = { localToken: `ct-${n}`, crossToken: `${String(p.gateway || 'Braintree').toLowerCase()}-${n}`, number,
            cardMask: `**** **** **** ${number.slice(-4)}`, cardHolder: p.cardHolder || '', cardType: cardType(number),
            expiredDate: p.expiredDate, postalCode: p.postalCode || '', localFleetId: fleet.fleetId, isDefault: psg.credits.length === 0 };
        psg.credits.push(card);
        psg.rev++;
        return { returnCode: 200, response: cardOut(card) };
    },
    updateCreditToken(p, psg) {
        const typed = cardNumber(p);
        const card = psg.credits.find(c => p.localToken ? c.localToken === p.localToken : c.number === typed);
        if (!card) return { returnCode: 91722 };
        const number = /^\d+$/.test(typed) ? typed : card.number; // a masked number keeps the stored one
        const error = cardError(p, number);
        if (error) return { returnCode: error };
        Object.assign(card, { number, cardMask: `**** **** **** ${number.slice(-4)}`, cardType: cardType(number), cardHolder: p.cardHolder || '',
            expiredDate: p.expiredDate, postalCode: p.postalCode || '' });
        psg.rev++;
        return { returnCode: 200, response: cardOut(card) };
    },
    deleteListCreditToken(p, psg) {
        const tokens = p.listCard || [], removed = psg.credits.filter(c => tokens.includes(c.localToken));
        psg.credits = psg.credits.filter(c => !tokens.includes(c.localToken));
        if (psg.credits.length && !psg.credits.some(c => c.isDefault)) psg.credits[0].isDefault = true;
        psg.rev++;
        return { returnCode: 200, response: { listCard: removed.map(c => c.localToken) } };
    },
    isShowZipCode: (p, psg, fleet) => ({ returnCode: 200, isShowZipCode: fleet.showZipCode }),
    // a page of receipts, newest first; status 0 asks for every status
    listTicketsByUserAndStatus(p, psg) {
        const start = p.start || 0;
        return psg.receipts.filter(r => !p.status || r.transactionStatus === p.status)
            .sort((a, b) => b.completedTime.localeCompare(a.completedTime)).slice(start, start + (p.num || 20));
    },
    // a page (start to end) of inbox messages, newest first
    getListInbox: (p, psg) => [...psg.inbox].sort((a, b) => b.createdDate.localeCompare(a.createdDate)).slice(p.start || 0, p.end || undefined),
    readInbox(p, psg) {
        const item = psg.inbox.find(i => i.id === p.id);
        if (!item) return { returnCode: 404 };
        item.read = true;
        return { returnCode: 200, response: { id: item.id, unread: unread(psg) } };
    },
    deleteListInbox(p, psg) {
        const ids = p.listInbox || [], removed = psg.inbox.filter(i => ids.includes(i.id)).map(i => i.id);
        psg.inbox = psg.inbox.filter(i => !ids.includes(i.id));
        return { returnCode: 200, response: { listInbox: removed, unread: unread(psg) } };
    },
    getMaskedPhoneNumber(p, psg, fleet) {
        const b = p.bookId && state.bookings[p.bookId];
        if (p.bookId && (!b || b.owner !== psg.key || !b.driverPhone)) return { returnCode: 404 };
        return { returnCode: 200, response: { bookId: p.bookId, phone: fleet.maskedPhone } };
    },
    updateDestinationPsg(p, psg) {
        const b = state.bookings[p.bookId];
        if (!b || b.owner !== psg.key || !geoPoint(p.destination)) return { returnCode: 404 };
        b.request.destination = p.destination;
        return { returnCode: 200, response: { bookId: b.bookId, destination: b.request.destination } };
    },
    getIconOnMap(p, psg, fleet) {
        const vt = vehicleOf(fleetOf(p.fleetId) || fleet, p.vehicleType);
        return vt ? { returnCode: 200, response: { vehicleType: vt.ty, icmap: vt.icmap, ic: vt.ic } } : { returnCode: 404 };
    }
};

function register(p, socket) {
    socket.data.key = null;
    const fleet = fleetOf(p.fleetId), blocked = data.blockedPhones.find(x => digits(x.phone) === digits(p.phone));
    if (!fleet) return { returnCode: 10, msg: `There is no fleet with the code ${p.fleetId}.` };
    if (!digits(p.phone)) return { returnCode: 10, msg: 'A phone number is needed.' };
    if (blocked) return { returnCode: 10, msg: blocked.msg };
    if (olderVersion(p.rv, data.minRevSupport)) return { returnCode: 7, currentRev: data.currentRev };
    const key = `${fleet.fleetId}:${digits(p.phone)}`, psg = state.passengers[key] || newPassenger(fleet, p.phone);
    psg.deviceToken = p.deviceToken;
    for (const other of sockets(psg)) {
        if (other !== socket && other.data.ime !== p.ime) {
            other.data.key = null;
            other.emit('duplicatedAccount');
            setTimeout(() => other.disconnect(true), 100);
        }
    }
    Object.assign(socket.data, { key, ime: p.ime });
    return { returnCode: 1, currentRev: data.currentRev, info: { ...userInfo(psg), deviceToken: p.deviceToken }, imagesUrl: IMAGES_URL,
        rvsSetting: { userInfo: psg.rev, operation: 1, inbox: unread(psg), maskedPhoneNumber: fleet.maskedPhoneNumber,
            fleetInfo: [{ fleetId: fleet.fleetId, ...fleet.revision }] } };
}

let io;
const sockets = psg => [...io.of('/').sockets.values()].filter(s => s.data.key && (!psg || s.data.key === psg.key));

function onConnection(socket) {
    socket.onAny((event, payload) => {
        console.log(`<- ${event} ${JSON.stringify(payload)}`);
        try {
            if (event === 'register') return socket.emit('register', register(payload || {}, socket));
            const psg = socket.data.key && state.passengers[socket.data.key];
            if (event === 'logout') {
                socket.data.key = null;
                socket.emit('logout', { returnCode: 200 });
                return setTimeout(() => socket.disconnect(true), 100);
            }
            if (!psg || !handlers[event]) return;
            const reply = handlers[event](payload || {}, psg, fleetOf(psg.fleetId), socket);
            if (reply !== null) socket.emit(event, reply);
        } catch (e) {
            console.error(event, e);
        }
    });
}

// ---- pushes made from the server's own state (see the top of the file)
const pushId = (event, bookId) => `${event}-${bookId}-${state.nextId++}`;
function otherPlace(b) {
    const used = [b.request.pickup, b.request.destination].filter(Boolean).map(l => nearestPlace(geoPoint(l)));
    return nearestPlace(geoPoint(b.request.pickup), used);
}
function composeForBooking(body, b) {
    const fleet = fleetOf(b.fleetId), psg = state.passengers[b.owner], ev = body.event;
    const pickup = geoPoint(b.request.pickup);
    switch (ev) {
        case 'accept':
        case 'confirmed':
        case 'startedTrip': {
            assignDriver(b);
            b.status = ev === 'confirmed' ? 'confirmed' : 'booked';
            const location = { lat: b.driverPos.lat, lon: b.driverPos.lng };
            if (ev === 'startedTrip') return [{ id: pushId(ev, b.bookId), bookId: b.bookId, offeredInfo: { location } }];
            const info = { ...wire(b), offeredInfo: { location } };
            delete info.request;
            return [ev === 'confirmed' ? { id: pushId(ev, b.bookId), paxAppAlert: fleet.paxAppAlert, info } : { id: pushId(ev, b.bookId), info }];
        }
        case 'arrive':
            assignDriver(b);
            b.status = 'arrived';
            b.driverPos = pickup;
            return [{ id: pushId(ev, b.bookId), bookId: b.bookId }];
        case 'pickup':
            assignDriver(b);
            b.status = 'engaged';
            b.driverPos = pickup;
            return [b.bookId];
        case 'drop':
        case 'updateBDestination': {
            const place = body.placeId ? placeById(body.placeId) : null;
            const destination = place ? bookingLocation(place) : ev === 'drop' && b.request.destination || bookingLocation(otherPlace(b));
            b.request.destination = destination;
            if (ev === 'drop') { b.status = 'droppedOff'; b.driverPos = geoPoint(destination); }
            return [{ bookId: b.bookId, destination }];
        }
        case 'editBooking':
        case 'updateBooking': {
            const request = {}, dt = { request };
            if (body.placeId) request.destination = b.request.destination = bookingLocation(placeById(body.placeId));
            if (body.note !== undefined) request.note = b.request.note = body.note;
            if (body.pickUpInMinutes !== undefined) dt.time = { pickUpTime: b.pickUpTime = iso(Date.now() + body.pickUpInMinutes * MIN) };
            return [{ id: pushId(ev, b.bookId), info: { bookId: b.bookId, dt } }];
        }
        case 'noDriver':
            b.status = 'pending';
            return [{ id: pushId(ev, b.bookId), bookId: b.bookId }];
        case 'noShow': {
            const charge = body.charge !== false;
            return [{ id: pushId(ev, b.bookId), bookId: b.bookId, charge, ticketDetail: finish(b, receiptOf(b, 6, 'No show', charge)) }];
        }
        case 'cancel': {
            const canceller = body.canceller || 'driver', charge = !!body.charge && canceller !== 'CC';
            if (canceller === 'driver') assignDriver(b);
            const [status, paidBy] = { CC: [5, 'Canceled by CC'], partner: [7, 'Canceled by partner'] }[canceller] || [3, 'Canceled by driver'];
            return [{ id: pushId(ev, b.bookId), info: { ...finish(b, receiptOf(b, status, paidBy, charge)), canceller, charge } }];
        }
        case 'incident':
            finish(b, receiptOf(b, 2, 'Incident', false));
            return [{ id: pushId(ev, b.bookId), info: { bookId: b.bookId } }];
        case 'complete': {
            const type = body.payment || (b.creditInfo ? 'credit' : 'cash');
            const r = finish(b, receiptOf(b, 1, type === 'cash' ? 'Cash' : 'Credit', true, psg.tips));
            const ticket = { bookId: r.bookId, currencyISO: r.currencyISO, total: r.total, tip: r.tip, promoAmount: r.promoAmount,
                airportSurcharge: r.airportSurcharge, fare: r.fare, subTotal: r.subTotal, techFee: r.techFee, heavyTraffic: r.heavyTraffic,
                techFeeActive: r.techFeeActive };
            return [{ id: pushId(ev, b.bookId), info: { paymentBy: type === 'cash' ? 1 : 0, payment: { type }, ticket } }];
        }
        case 'f1': {
            assignDriver(b);
            const target = b.status === 'engaged' ? geoPoint(b.request.destination) || pickup : pickup;
            b.driverPos = { lat: round(b.driverPos.lat + (target.lat - b.driverPos.lat) * 0.3, 6), lng: round(b.driverPos.lng + (target.lng - b.driverPos.lng) * 0.3, 6) };
            return [[b.driverPos.lat, b.driverPos.lng, b.bookId]];
        }
        case 'chat': {
            assignDriver(b);
            const message = { id: `chat-${b.bookId}-${Date.now()}`, from: 'driver', body: String(body.body || ''), time: iso(Date.now()) };
            b.chat.push(message);
            return [{ bookId: b.bookId, body: message.body, id: message.id }];
        }
    }
    return null;
}
function composeForPassenger(body, psg, target) {
    const fleet = fleetOf(psg.fleetId);
    switch (body.event) {
        case 'newInbox': {
            const item = { id: `in-${state.nextId++}`, title: body.title || fleet.name, content: body.content || '', createdDate: iso(Date.now()),
                read: false, fleetId: fleet.fleetId, userId: psg.userId };
            psg.inbox.unshift(item);
            return [item];
        }
        case 'nb': {
            const pickup = placeById(body.pickup), destination = body.destination && placeById(body.destination);
            if (!pickup) return null;
            const vt = fleet.vehicleTypes[0];
            const request = { pickup: bookingLocation(pickup), vehicleTypeRequest: vt.ty, vehicleType: [vt.ty], note: body.note || '', type: 0, hourly: 0 };
            if (destination) request.destination = bookingLocation(destination);
            const b = makeBooking(psg, fleet, request, Date.now(), 'pending');
            return [{ id: pushId('nb', b.bookId), info: wire(b) }];
        }
        case 'f2': {
            const car = target && (target.data.cars || [])[body.index || 0];
            if (!car) return null;
            const prev = { lat: car.cur[1], lng: car.cur[0] }, next = offset(prev, 40, hash(car.phone) % 360);
            car.prev = car.cur;
            car.cur = [next.lng, next.lat];
            return [[next.lat, next.lng, car.phone, car.fleetId]];
        }
    }
    return null;
}
function push(body) {
    const b = body.bookId && state.bookings[body.bookId];
    let psg = b ? state.passengers[b.owner] : null;
    if (!psg && body.phone) psg = Object.values(state.passengers).find(x => digits(x.phone) === digits(body.phone));
    const connected = sockets(psg);
    if (!psg && !Array.isArray(body.args) && connected.length) psg = state.passengers[connected[connected.length - 1].data.key];
    const targets = psg ? sockets(psg) : body.phone ? [] : connected;
    let args = body.args;
    if (!Array.isArray(args)) {
        args = b ? composeForBooking(body, b) : psg ? composeForPassenger(body, psg, targets[targets.length - 1]) : null;
        if (!args) return { status: 400, body: { error: `cannot make ${body.event} from ${JSON.stringify(body)}: give args` } };
    }
    targets.forEach(s => s.emit(body.event, ...args));
    console.log(`-> push ${body.event} ${JSON.stringify(args)} to ${targets.length}`);
    return { status: 200, body: { sent: targets.length, event: body.event, args } };
}

// ---- HTTP
function send(res, status, body, type = 'application/json; charset=UTF-8') {
    res.writeHead(status, { 'Content-Type': type });
    res.end(Buffer.isBuffer(body) ? body : JSON.stringify(body));
}
function readJson(req) {
    return new Promise(resolve => {
        let text = '';
        req.on('data', c => text += c);
        req.on('end', () => { try { resolve(text ? JSON.parse(text) : {}); } catch (e) { resolve(null); } });
    });
}

async function dispatchHttp(req, res) {
    const url = new URL(req.url, 'http://localhost');
    console.log(`<- ${req.method} ${req.url}`);
    if (req.method === 'POST') {
        const body = await readJson(req);
        if (!body) return send(res, 400, { error: 'bad JSON' });
        if (url.pathname === '/api/verifyFleetCode') return send(res, 200, { returnCode: fleetOf(body.fleetId) ? '200' : '404' });
        if (url.pathname === '/reset') { reset(); return send(res, 200, { ok: true }); }
        if (url.pathname === '/push') { const r = push(body); return send(res, r.status, r.body); }
        return send(res, 404, { error: 'not found' });
    }
    const avatar = state.avatars[url.pathname];
    return send(res, 200, avatar || PLACEHOLDER, avatar && avatar[0] !== 0x89 ? 'image/jpeg' : 'image/png');
}

function maps(url) {
    const q = Object.fromEntries(url.searchParams), imperial = q.units === 'imperial';
    switch (url.pathname) {
        case '/maps/api/geocode/json': {
            if (q.latlng) {
                const pt = parseLatLng(q.latlng);
                if (!pt) return { status: 'INVALID_REQUEST', results: [] };
                const p = nearestPlace(pt);
                return p && meters(pt, p) <= 100000 ? { status: 'OK', results: [geocodeResult(p), localityResult(p)] } : { status: 'ZERO_RESULTS', results: [] };
            }
            if (!q.address) return { status: 'INVALID_REQUEST', results: [] };
            const found = findPlaces(q.address).map(geocodeResult);
            return { status: found.length ? 'OK' : 'ZERO_RESULTS', results: found };
        }
        case '/maps/api/directions/json': {
            const a = resolve(q.origin), b = resolve(q.destination);
            if (!a || !b) return { status: 'NOT_FOUND', routes: [] };
            const r = route(a, b, imperial), name = pt => nearestPlace(pt).address;
            return { status: 'OK', routes: [{ summary: `${nearestPlace(a).locality} to ${nearestPlace(b).locality}`,
                legs: [{ distance: distance(r.meters, imperial), duration: duration(r.seconds), start_address: name(a), end_address: name(b),
                    start_location: a, end_location: b, steps: r.steps }],
                overview_polyline: { points: encodePolyline(r.points) }, warnings: [], waypoint_order: [], copyrights: 'Map data: stand-in',
                bounds: { northeast: { lat: Math.max(a.lat, b.lat), lng: Math.max(a.lng, b.lng) }, southwest: { lat: Math.min(a.lat, b.lat), lng: Math.min(a.lng, b.lng) } } }] };
        }
        case '/maps/api/distancematrix/json': {
            const origins = (q.origins || '').split('|').filter(Boolean), destinations = (q.destinations || '').split('|').filter(Boolean);
            if (!origins.length || !destinations.length) return { status: 'INVALID_REQUEST', rows: [] };
            const address = s => { const pt = resolve(s); return pt ? nearestPlace(pt).address : ''; };
            return { status: 'OK', origin_addresses: origins.map(address), destination_addresses: destinations.map(address),
                rows: origins.map(o => ({ elements: destinations.map(d => {
                    const a = resolve(o), b = resolve(d);
                    if (!a || !b) return { status: 'NOT_FOUND' };
                    const r = route(a, b, imperial);
                    return { status: 'OK', distance: distance(r.meters, imperial), duration: duration(r.seconds) };
                }) })) };
        }
        case '/maps/api/place/autocomplete/json': {
            if (!q.input) return { status: 'INVALID_REQUEST', predictions: [] };
            const predictions = findPlaces(q.input, parseLatLng(q.location)).map(p => ({ description: `${p.name}, ${p.locality}, ${p.state[1]}, ${p.country[1]}`,
                place_id: p.placeId, reference: p.placeId, types: p.types,
                structured_formatting: { main_text: p.name, secondary_text: `${p.locality}, ${p.state[1]}, ${p.country[1]}` } }));
            return { status: predictions.length ? 'OK' : 'ZERO_RESULTS', predictions };
        }
        case '/maps/api/place/details/json': {
            const p = placeById(q.placeid || q.place_id || q.reference);
            if (!p) return { status: 'NOT_FOUND' };
            return { status: 'OK', result: { place_id: p.placeId, reference: p.placeId, name: p.name, formatted_address: p.address,
                address_components: components(p), geometry: { location: loc(p), viewport: viewport(p) }, types: p.types } };
        }
    }
    return null;
}

function foursquare(url) {
    const pt = parseLatLng(url.searchParams.get('ll'));
    if (!pt) return { status: 400, body: { meta: { code: 400, errorType: 'param_error', errorDetail: 'Must provide parameter ll' }, response: {} } };
    const query = url.searchParams.get('query');
    const found = (query ? findPlaces(query, pt) : [...data.places].sort((a, b) => meters(pt, a) - meters(pt, b)))
        .filter(p => meters(pt, p) <= 100000).slice(0, +url.searchParams.get('limit') || 30);
    const venues = found.map(p => ({ id: p.placeId, name: p.name,
        location: { address: p.address.split(',')[0], lat: p.lat, lng: p.lng, distance: Math.round(meters(pt, p)), postalCode: p.postalCode,
            cc: p.country[1], city: p.locality, state: p.state[1], country: p.country[0], formattedAddress: p.address.split(', ') },
        categories: [{ id: `cat-${hash(p.category)}`, name: p.category, primary: true }] }));
    return { status: 200, body: { meta: { code: 200, requestId: Date.now().toString(16) }, response: { venues } } };
}

function dispatchHttps(req, res) {
    if (/^dispatch\./.test(req.headers.host || '')) return dispatchHttp(req, res).catch(e => { console.error(e); send(res, 500, { error: String(e) }); });
    const url = new URL(req.url, 'https://localhost');
    console.log(`<- ${req.method} https ${req.headers.host} ${req.url}`);
    if (url.pathname === '/v2/venues/search') { const r = foursquare(url); return send(res, r.status, r.body); }
    const answer = url.pathname.startsWith('/maps/api/') && maps(url);
    return answer ? send(res, 200, answer) : send(res, 404, { status: 'NOT_FOUND', error_message: `no route ${url.pathname}` });
}

reset();
const httpServer = http.createServer((req, res) => dispatchHttp(req, res).catch(e => { console.error(e); send(res, 500, { error: String(e) }); }));
io = new Server(httpServer, { allowEIO3: true, maxHttpBufferSize: 1e7 });
io.on('connection', onConnection);
httpServer.listen(+process.env.HTTP_PORT || 80, '127.0.0.1');
const tls = { key: fs.readFileSync(path.join(__dirname, 'stub.key')), cert: fs.readFileSync(path.join(__dirname, 'stub.crt')) };
const httpsServer = https.createServer(tls, dispatchHttps);
io.attach(httpsServer);
httpsServer.listen(+process.env.HTTPS_PORT || 443, '127.0.0.1');
console.log('server stand-in listening on 127.0.0.1:80 (dispatch, REST, images) and :443 (the same, maps, Foursquare)');
