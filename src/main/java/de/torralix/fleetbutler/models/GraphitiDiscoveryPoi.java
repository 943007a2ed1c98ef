package de.torralix.fleetbutler.models;

import java.util.List;

public class GraphitiDiscoveryPoi {
    public Integer id;
    public String name;
    public List<Offer> offers;

    public static class Offer {
        public Integer teamId;
        public EnumGraphitiDiscoveryPoiOfferFeeType feeType;
        public List<EnumGraphitiDiscoveryPoiOfferRestrictionType> restrictions;
    }
}
