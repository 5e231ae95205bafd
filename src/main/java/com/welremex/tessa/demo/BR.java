package com.welremex.tessa.demo;

/** What the data binding compiler generates: ids of bindable properties and variables. */
public class BR {
  public static final int _all = 0;
}
