package com.gallelio.slidingmenu.ui.vo;

/**
 * Carries nothing. PriceDetailActivity only names it as the parameter type of an AsyncTask that it
 * runs without parameters.
 */
public class PlaceholderVO {
}
