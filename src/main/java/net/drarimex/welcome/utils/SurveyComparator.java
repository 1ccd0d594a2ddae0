package net.drarimex.welcome.utils;

import java.util.Comparator;

import net.drarimex.welcome.models.Survey;

public class SurveyComparator implements Comparator<Survey> {

    @Override
    public int compare(Survey s1, Survey s2) {
        // Sorts by position ascending, compared as numbers; a position that is not a number
        // throws NumberFormatException.
        return Integer.compare(Integer.parseInt(s1.getPosition()), Integer.parseInt(s2.getPosition()));
    }
}
