/*
 * Holds two string lists, card ids and card types, each created empty and never replaced, though
 * callers can change their contents.
 */
package at.ixronex.card360.helper;

import java.util.ArrayList;
import java.util.List;

public class SortedCards {

    public final List<String> cardIds = new ArrayList<>();
    public final List<String> cardTypes = new ArrayList<>();
}
