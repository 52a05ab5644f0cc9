package com.solnevik;

import com.solnevik.core.utils.UiUtil;
import com.solnevik.core.utils.ValidatorUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The input rules that every screen rests on: each refusal names its reason. */
public class ValidationRulesTest extends SdkTestCase {

    private void refused(boolean accepted, String toast) {
        assertFalse(toast, accepted);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountPasswordPhoneAndCodeAreRefusedWithTheirReason() {
        refused(UiUtil.validateInput(app, "", "secret1"), "请输入账号");
        refused(UiUtil.validateInput(app, "player", ""), "请输入密码");
        refused(UiUtil.validateInput(app, "player", "12345"), "密码长度为6-20位");
        refused(UiUtil.validatePassword(app, "123456789012345678901"), "密码长度为6-20位");
        refused(UiUtil.validateTel(app, "2380000111"), "请输入正确的手机号");
        refused(UiUtil.validateTel(app, "1380000111a"), "请输入正确的手机号");
        refused(UiUtil.validateSmsCode(app, "12345"), "请输入6位验证码");
        assertTrue(UiUtil.validateInput(app, "player", "123456"));
        assertTrue(UiUtil.validateTel(app, "13800001111"));
        assertTrue(UiUtil.validateSmsCode(app, "004321"));
    }

    @Test
    public void residentIdNeedsItsCheckDigit() {
        assertTrue(ValidatorUtil.isIDCard("11010519491231002X"));
        assertTrue(ValidatorUtil.isIDCard("11010519491231002x"));
        assertTrue(ValidatorUtil.isIDCard("440304199001010011"));
        assertFalse(ValidatorUtil.isIDCard("440304199001010012"));
        assertFalse(ValidatorUtil.isIDCard("44030419900101001"));
        assertEquals("138****1111", ValidatorUtil.ellipsesTel("13800001111"));
    }
}
