package com.privitia.expresstrade.model;

/**
 * Reply of the reset-password SMS steps: value is the verifyId after sending the code, and the resetKey after checking it.
 */
public class ForGetMessageCodeBean extends LoginBean {
}
