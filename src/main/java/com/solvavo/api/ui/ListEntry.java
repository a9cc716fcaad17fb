/*
 * Plain holder for a row's display text and its accessibility content description.
 */
package com.solvavo.api.ui;

public class ListEntry {
   public String description;
   public String text;
}
