/*
 * Empty class with no fields or methods.
 */
package com.privitia.expresstrade.utils;

public class TextModel {

}
