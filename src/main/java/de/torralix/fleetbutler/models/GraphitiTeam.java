/*
 * Holds a team's id, name and flag strings as a Graphiti list returns them.
 */
package de.torralix.fleetbutler.models;

import java.util.List;

public class GraphitiTeam {
    public Integer id;
    public String name;
    public List<String> flags;
}
