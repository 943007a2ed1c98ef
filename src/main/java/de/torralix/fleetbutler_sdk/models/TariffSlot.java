/*
 * Describes one price of a vehicle's tariff, per unit and per hour, each as text the backend
 * formats.
 */
package de.torralix.fleetbutler_sdk.models;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

public class TariffSlot extends BaseModel implements java.io.Serializable {
    public String name;
    public String title;
    public Price toPayPerUnit;
    public Price toPayPerHour;
}
