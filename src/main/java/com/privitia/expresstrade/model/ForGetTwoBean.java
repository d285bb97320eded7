package com.privitia.expresstrade.model;

/**
 * Reply of the password reset by SMS: value is the user's new token.
 */
public class ForGetTwoBean extends LoginBean {
}
