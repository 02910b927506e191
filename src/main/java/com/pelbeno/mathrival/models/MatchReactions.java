/*
 * Keyed list of Match.Reaction entries for one match id; the list starts empty rather than null.
 */
package com.pelbeno.mathrival.models;

import java.util.ArrayList;
import java.util.List;

public class MatchReactions extends BaseModel {
    public String matchId;
    public List<Match.Reaction> reactions = new ArrayList<>();
}
