/*
 * Read-only model of one fleet's settings: its payment methods, name, phone, booking limit and
 * currency, plus a nested tree of optional services. AdditionalService links an Hourly block and a
 * FromAirport block, and FromAirport in turn holds a MeetDriver block; each block carries its own
 * isActive flag. No method in the file assigns a field, so every getter returns whatever value the
 * fields were given from outside.
 */
package com.mivitra.taxi.client.core.model.fleet;

import java.util.List;

public class FleetInfo {
	private List<PaymentMethod> paymentClearanceHouses;
	private AdditionalService additionalService;
	private String name;
	private String phone;
	private int maximumBookAhead;
	private Currency currency;

	public List<PaymentMethod> getPaymentClearanceHouses() {
		return paymentClearanceHouses;
	}
	public String getPhone() {
		return phone;
	}
	public String getName() {
		return name;
	}
	public int getMaximumBookAhead() {
		return maximumBookAhead;
	}
	public AdditionalService getAdditionalService() {
		return additionalService;
	}
	public Currency getCurrency() {
		return currency;
	}

	/**
	 * Inner (non-static) class, so an instance needs an enclosing FleetInfo; toAirport is a plain
	 * flag while fromAirport is a full settings object.
	 */
	public class AdditionalService  {
		private boolean isActive;
		private Hourly hourly;
		private FromAirport fromAirport;
		private boolean toAirport;
		public boolean isToAirport() {
			return toAirport;
		}

		public Hourly getHourly() {
			return hourly;
		}

		public boolean isActive() {
			return isActive;
		}

		public FromAirport getFromAirport() {
			return fromAirport;
		}
	}

	public class Hourly  {

		private int minimumHours;
		private int maximumHours;
		private boolean isActive;
		public boolean isActive() {
			return isActive;
		}

		public int getMinimumHours() {
			return minimumHours;
		}
		public int getMaximumHours() {
			return maximumHours;
		}
	}

	public class FromAirport {
		private boolean isActive;
		private boolean flightInfo;
		private MeetDriver meetDriver;

		public boolean isActive() {
			return isActive;
		}

		public boolean isFlightInfo() {
			return flightInfo;
		}

		public MeetDriver getMeetDriver() {
			return meetDriver;
		}
	}

	public class MeetDriver  {
		private boolean isActive;
		private double onCurb;
		private double meetDrv;
		public boolean isActive() {
			return isActive;
		}

		public double getOnCurb() {
			return onCurb;
		}

		public double getMeetDrv() {
			return meetDrv;
		}
	}
}
