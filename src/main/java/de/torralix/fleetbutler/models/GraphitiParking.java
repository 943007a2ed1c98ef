package de.torralix.fleetbutler.models;

public class GraphitiParking {
    public Integer id;
    public String name;
    public Integer locatableCarsCount;
}
