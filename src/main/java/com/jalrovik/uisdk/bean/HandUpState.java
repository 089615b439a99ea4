package com.jalrovik.uisdk.bean;

/** A participant's raised-hand state, as the menu bar's view model holds it. */
public class HandUpState {
}
