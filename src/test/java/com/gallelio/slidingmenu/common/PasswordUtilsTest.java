package com.gallelio.slidingmenu.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PasswordUtilsTest {

    @Test
    public void encryptIsTheLowercaseHexMd5OfTheId() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", PasswordUtils.encrypt("123456"));
    }
}
