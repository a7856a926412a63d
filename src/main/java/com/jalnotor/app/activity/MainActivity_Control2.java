package com.jalnotor.app.activity;

/** Control screen for the models on home page 3; behaves exactly like the map control screen. */
public class MainActivity_Control2 extends MainActivity_Control_Map {
}
