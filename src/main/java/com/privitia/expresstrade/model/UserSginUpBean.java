package com.privitia.expresstrade.model;

/**
 * Reply of the sign-up: value is the new user's token.
 */
public class UserSginUpBean extends LoginBean {
}
