package com.jalnotor.app.activity;

/** Control screen for the models on home pages 0-2; behaves exactly like the map control screen. */
public class MainActivity_Control1 extends MainActivity_Control_Map {
}
