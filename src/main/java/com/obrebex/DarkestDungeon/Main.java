/*
 * The launcher activity, and the entry class that TimeAlarm's notifications open.
 */
package com.obrebex.DarkestDungeon;

public class Main extends UnityPlayerActivity {
}
