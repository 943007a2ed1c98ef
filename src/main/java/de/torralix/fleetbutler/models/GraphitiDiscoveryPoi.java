/*
 * Describes a point on the discovery map: its position and the offers teams make there, each with
 * a fee type and restrictions.
 */
package de.torralix.fleetbutler.models;

import java.util.List;

import de.torralix.fleetbutler_sdk.models.LatLng;

public class GraphitiDiscoveryPoi {
    public Integer id;
    public String name;
    public LatLng position;
    public List<Offer> offers;

    /**
     * One team's offer at this point.
     */
    public static class Offer {
        public Integer teamId;
        public String teamName;
        public EnumGraphitiDiscoveryPoiOfferFeeType feeType;
        public List<EnumGraphitiDiscoveryPoiOfferRestrictionType> restrictions;
    }
}
