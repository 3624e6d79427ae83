package com.gallelio.slidingmenu.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.gallelio.slidingmenu.common.BonConstants.FriendSourceType;
import com.gallelio.slidingmenu.common.BonConstants.ResType;
import com.gallelio.slidingmenu.common.BonConstants.UserType;
import com.gallelio.slidingmenu.common.BonConstants.UserTypoInGroup;

import org.junit.Test;

/**
 * Plain JUnit: only the nested enums are touched, so BonConstants itself (whose folders need
 * android.os.Environment) is never initialised.
 */
public class BonConstantsTest {

    @Test
    public void userTypeMapsServerCodeAndFallsBackToNomal() {
        assertEquals(UserType.VIP, UserType.parseType(1));
        assertEquals(UserType.COMPANY, UserType.parseType(3));
        assertEquals(UserType.NOMAL, UserType.parseType(-7));
    }

    @Test
    public void groupUserTypeOneIsOwnerAndOtherCodesHaveNoValue() {
        assertEquals(UserTypoInGroup.OWNER, UserTypoInGroup.parseType(1));
        assertNull(UserTypoInGroup.parseType(0));
    }

    @Test
    public void friendSourceTypeReadsItsOwnCodeElseDefault() {
        for (FriendSourceType type : FriendSourceType.values()) {
            assertEquals(type, FriendSourceType.parseType(String.valueOf(type.getTypeCode())));
        }
        assertEquals(FriendSourceType.DEFAULT_GALLELIO, FriendSourceType.parseType("99"));
        assertEquals(FriendSourceType.DEFAULT_GALLELIO, FriendSourceType.parseType("u123"));
        assertEquals(FriendSourceType.DEFAULT_GALLELIO, FriendSourceType.parseType(null));
    }

    @Test
    public void resTypeColumnDefaultOneReadsAsText() {
        assertEquals(ResType.TEXT, ResType.values()[1]);
    }
}
