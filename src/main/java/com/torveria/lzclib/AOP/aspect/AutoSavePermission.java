/*
 * Backs fields marked with AutoSave by storage. beanGet replaces each read of such a field with a
 * lookup under its key. beanSet lets each assignment happen and then writes the new value to the
 * same store. DB uses SaveData, and XML uses a SharedPreferences file named AUTO_SAVE_TAG. Both
 * rely on SaveData.applicationContext being set before any annotated field is touched.
 */
package com.torveria.lzclib.AOP.aspect;

import android.content.Context;

import com.torveria.lzclib.AOP.annotation.AutoSave;
import com.torveria.lzclib.AOP.bean.SaveType;
import com.torveria.lzclib.Data.SaveData;
import com.torveria.lzclib.Untils.STR;
import com.torveria.lzclib.Untils.SharedPreferencesUtil;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.FieldSignature;

/**
 * 字段自动保存AOP
 */

@Aspect
public class AutoSavePermission {
    private static final String AUTO_SAVE_TAG = "AUTO_SAVE_TAG";

    /**
     * point cut: get()
     */
    @Around("get(@com.torveria.lzclib.AOP.annotation.AutoSave * *)")
    public Object beanGet(ProceedingJoinPoint joinPoint) {
        Object res = null;
        FieldSignature fieldSignature = (FieldSignature) joinPoint.getSignature();
        AutoSave autoSave = fieldSignature.getField().getAnnotation(AutoSave.class);
        // Without a usable key the real field value is returned. If proceed throws, the error is
        // printed and null is returned.
        if(autoSave == null || STR.CheckNull(autoSave.key())) {
            try {
                res = joinPoint.proceed();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }else{
            // read back under the same key beanSet writes to
            if(autoSave.type() == SaveType.DB){
                res = new SaveData<>(autoSave.key()).get();
            }else if(autoSave.type() == SaveType.XML){
                // The preference key is the tag plus the field key, so key "token" becomes
                // "AUTO_SAVE_TAGtoken", matching what beanSet writes; the field's declared type is
                // passed as the expected type.
                res = SharedPreferencesUtil.getValue(SaveData.applicationContext,
                        AUTO_SAVE_TAG + autoSave.key(),fieldSignature.getField().getType(), AUTO_SAVE_TAG);
            }
        }
        return res;
    }

    /**
     * point cut: set()
     */
    @Around("set(@com.torveria.lzclib.AOP.annotation.AutoSave * *) && !withincode(*.new(..))")
    public void beanSet(ProceedingJoinPoint joinPoint) {
        // Assignments inside constructors, which include field initializers, are not intercepted,
        // so creating an object does not overwrite a value already stored.
        FieldSignature fieldSignature = (FieldSignature) joinPoint.getSignature();
        AutoSave autoSave = fieldSignature.getField().getAnnotation(AutoSave.class);
        try {
            // The field is assigned first. A failure here is only printed, and the value is still
            // stored afterwards.
            joinPoint.proceed();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if(autoSave == null || STR.CheckNull(autoSave.key())) {
            return;
        }
        if(joinPoint.getArgs() == null || joinPoint.getArgs().length == 0){
            return;
        }
        Object data = joinPoint.getArgs()[0];
        // A null assignment clears the stored value, so later reads return null.
        if(data != null) {
            if (autoSave.type() == SaveType.DB) {
                new SaveData<>(autoSave.key()).set(data);
            } else if (autoSave.type() == SaveType.XML) {
                SharedPreferencesUtil.put(SaveData.applicationContext, AUTO_SAVE_TAG + autoSave.key(), data, AUTO_SAVE_TAG);
            }
        } else if (autoSave.type() == SaveType.DB) {
            new SaveData<>(autoSave.key()).set(null);
        } else if (autoSave.type() == SaveType.XML) {
            SaveData.applicationContext.getSharedPreferences(AUTO_SAVE_TAG, Context.MODE_PRIVATE).edit().remove(AUTO_SAVE_TAG + autoSave.key()).apply();
        }
    }
}
