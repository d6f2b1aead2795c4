package com.brilarel.android.classes;

/**
 * Paging information of a list response; nothing in the app reads it.
 */
public class APIMeta {

}
