package net.drarimex.welcome.utils;

import java.util.Comparator;

import net.drarimex.welcome.models.Survey;

public class SurveyComparator implements Comparator<Survey> {

    @Override
    public int compare(Survey s1, Survey s2) {
        // Sorts by position ascending; a null position on s1 throws NullPointerException.
        return s1.getPosition().compareTo(s2.getPosition());
    }
}
