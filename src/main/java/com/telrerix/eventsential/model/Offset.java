package com.telrerix.eventsential.model;

/**
 * Element type of the application manager's listener list, which nothing fills or reads.
 */
public class Offset {
}
