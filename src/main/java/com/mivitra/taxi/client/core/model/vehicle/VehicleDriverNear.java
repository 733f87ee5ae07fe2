/*
 * Keeps the nearby-vehicle payload: drivers and info as raw JSON, and a flat list of vehicle
 * types. getVehicleType and getVehicleTypeHourly turn that flat list into a sorted two-level list,
 * where entries naming a parent type are gathered under a parent entry built from that name. The
 * lookup methods search the flat list instead, first by exact type and then by parent type. Every
 * list-reading method requires vehicleType to be set, as the loops and searches dereference it
 * directly.
 */
package com.mivitra.taxi.client.core.model.vehicle;

import android.text.TextUtils;

import com.google.common.base.Predicate;
import com.google.gson.JsonElement;
import com.mivitra.taxi.library.util.IterableUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VehicleDriverNear {
    private JsonElement drivers;
    private List<VehicleNear> vehicleType;
    private JsonElement info;

    public JsonElement getDrivers() {
        return drivers;
    }

    public void setDrivers(JsonElement drivers) {
        this.drivers = drivers;
    }

    /**
     * Builds a new result list on each call, so the groups are rebuilt every time; the child
     * entries placed in them are the same objects as in the flat list.
     */
    public List<VehicleNear> getVehicleType() {
        List<VehicleNear> vehicles = new ArrayList<>();
        for (VehicleNear vehicleNear: this.vehicleType) {
            if (!TextUtils.isEmpty(vehicleNear.getParentVehicleType())) {
                // Finds an existing group by VehicleNear.equals against a fresh instance built
                // from the parent name; entries added unchanged from the flat list are in the
                // search too, and such an entry may have no child list yet, hence the null check
                // below.
                int indexP = vehicles.indexOf(new VehicleNear(vehicleNear.getParentVehicleType()));
                if (indexP > -1) {
                    if (vehicles.get(indexP).getChild() == null) {
                        vehicles.get(indexP).setChild(new ArrayList<VehicleNear>());
                    }
                    vehicles.get(indexP).getChild().add(vehicleNear);
                    // Each later child overwrites the group's icon and is value, so a group ends
                    // up with those of its last child in flat-list order.
                    vehicles.get(indexP).setIcon(vehicleNear.getIcon());
                    vehicles.get(indexP).setIs(vehicleNear.getIs());
                } else {
                    VehicleNear vehicleNearP = new VehicleNear(vehicleNear.getParentVehicleType());
                    vehicleNearP.setChild(new ArrayList<VehicleNear>());
                    vehicleNearP.getChild().add(vehicleNear);
                    vehicleNearP.setIcon(vehicleNear.getIcon());
                    vehicleNearP.setIs(vehicleNear.getIs());
                    vehicleNearP.setDisplayName(vehicleNear.getParentVehicleType());
                    // Runs only when the group is first made, so the group's number comes from its
                    // first child, and only if the freshly built parent still reports -1.
                    if (vehicleNearP.getNo() == -1) {
                        vehicleNearP.setNo(vehicleNear.getNo());
                    }
                    vehicles.add(vehicleNearP);
                }
            } else {
                vehicles.add(vehicleNear);
            }
        }
        Collections.sort(vehicles, new CustomComparator());
        for (VehicleNear vehicleNear: vehicles) {
            if (vehicleNear.getChild() != null) {
                Collections.sort(vehicleNear.getChild(), new CustomComparator());
            }
        }
        return vehicles;
    }

    public void setVehicleType(List<VehicleNear> vehicleType) {
        this.vehicleType = vehicleType;
    }

    /**
     * Same grouping as getVehicleType, applied only to entries whose isHourly is true, so a group
     * holds only hourly children and a parent whose children are all non-hourly does not appear.
     */
    public List<VehicleNear> getVehicleTypeHourly() {
        List<VehicleNear> vehicles = new ArrayList<>();
        for (VehicleNear vehicleNear: this.vehicleType) {
            if (vehicleNear.isHourly()) {
                if (!TextUtils.isEmpty(vehicleNear.getParentVehicleType())) {
                    int indexP = vehicles.indexOf(new VehicleNear(vehicleNear.getParentVehicleType()));
                    if (indexP > -1) {
                        if (vehicles.get(indexP).getChild() == null) {
                            vehicles.get(indexP).setChild(new ArrayList<VehicleNear>());
                        }
                        vehicles.get(indexP).getChild().add(vehicleNear);
                        vehicles.get(indexP).setIcon(vehicleNear.getIcon());
                        vehicles.get(indexP).setIs(vehicleNear.getIs());
                    } else {
                        VehicleNear vehicleNearP = new VehicleNear(vehicleNear.getParentVehicleType());
                        vehicleNearP.setChild(new ArrayList<VehicleNear>());
                        vehicleNearP.getChild().add(vehicleNear);
                        vehicleNearP.setIcon(vehicleNear.getIcon());
                        vehicleNearP.setIs(vehicleNear.getIs());
                        vehicleNearP.setDisplayName(vehicleNear.getParentVehicleType());
                        if (vehicleNearP.getNo() == -1) {
                            vehicleNearP.setNo(vehicleNear.getNo());
                        }
                        vehicles.add(vehicleNearP);
                    }
                } else {
                    vehicles.add(vehicleNear);
                }
            }
        }
        Collections.sort(vehicles, new CustomComparator());
        for (VehicleNear vehicleNear: vehicles) {
            if (vehicleNear.getChild() != null) {
                Collections.sort(vehicleNear.getChild(), new CustomComparator());
            }
        }
        return vehicles;
    }

    public JsonElement getInfo() {
        return info;
    }

    public void setInfo(JsonElement info) {
        this.info = info;
    }

    /**
     * Returns the flat entry whose type equals the argument, else the first entry whose parent
     * type equals it; e.g. with A and B both under parent Car, asking for Car returns A itself,
     * not a group. Returns null when neither matches.
     */
    public VehicleNear getVehicleNearByType(final String vehicleType) {
        VehicleNear vt = getVehicle(this.vehicleType, vehicleType);
        if (vt == null) {
            vt = getVehicleTypeParent(this.vehicleType, vehicleType);
        }
        return vt;
    }

    public VehicleNear getVehicleNearByTypeHourly(final String vehicleType) {
        VehicleNear vt = getVehicleHourly(this.vehicleType, vehicleType);
        if (vt == null) {
            vt = getVehicleTypeParentHourly(this.vehicleType, vehicleType);
        }
        return vt;
    }

    /**
     * Needs a type that getVehicleNearByType can resolve, since the result is dereferenced without
     * a null check.
     */
    public String getUrl(String vehicleType) {
        VehicleNear vehicleNear = getVehicleNearByType(vehicleType);
        return vehicleNear.getIcMap();
    }

    private VehicleNear getVehicle(List<VehicleNear> vehicleTypes, final String vId) {
        return IterableUtil.tryFind(vehicleTypes, new Predicate<VehicleNear>() {
            @Override
            public boolean apply(VehicleNear vehicle) {
                // Every entry checked before the match must have a non-null vehicle type, as
                // equals is called on it.
                return vehicle.getVehicleType().equals(vId);
            }
        }).orNull();
    }

    private VehicleNear getVehicleTypeParent(List<VehicleNear> vehicleTypes, final String vId) {
        return IterableUtil.tryFind(vehicleTypes, new Predicate<VehicleNear>() {
            @Override
            public boolean apply(VehicleNear vehicle) {
                // An entry with no parent type does not match.
                return vId.equals(vehicle.getParentVehicleType());
            }
        }).orNull();
    }


    private VehicleNear getVehicleHourly(List<VehicleNear> vehicleTypes, final String vId) {
        return IterableUtil.tryFind(vehicleTypes, new Predicate<VehicleNear>() {
            @Override
            public boolean apply(VehicleNear vehicle) {
                return vehicle.isHourly() && vehicle.getVehicleType().equals(vId);
            }
        }).orNull();
    }

    private VehicleNear getVehicleTypeParentHourly(List<VehicleNear> vehicleTypes, final String vId) {
        return IterableUtil.tryFind(vehicleTypes, new Predicate<VehicleNear>() {
            @Override
            public boolean apply(VehicleNear vehicle) {
                return vehicle.isHourly() && vId.equals(vehicle.getParentVehicleType());
            }
        }).orNull();
    }

    /**
     * Orders by getNo ascending: numbers 2 and 5 give -3, so 2 comes first. The subtraction relies
     * on the difference fitting in an int; Collections.sort is stable, so equal numbers keep their
     * insertion order.
     */
    public class CustomComparator implements Comparator<VehicleNear> {
        @Override
        public int compare(VehicleNear o1, VehicleNear o2) {
            return o1.getNo() - o2.getNo();
        }
    }
}
