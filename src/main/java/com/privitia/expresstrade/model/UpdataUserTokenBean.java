package com.privitia.expresstrade.model;

/**
 * Reply of the token update: value.key is the new token, value.value the login status it stands
 * for (0 anonymous, 1 user).
 */
public class UpdataUserTokenBean extends AnonymousBean {
}
