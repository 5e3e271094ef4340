package com.elmetec.teacher;

import android.support.v4.content.FileProvider;

import com.elmetec.teacher.business.businessImpl.AssessBusinessImpl;
import com.elmetec.teacher.business.businessImpl.StudentBusinessImpl;
import com.elmetec.teacher.business.businessImpl.TaskBusinessImpl;
import com.elmetec.teacher.business.businessImpl.TeacherBusinessImpl;
import com.elmetec.teacher.business.businessImpl.UserBusinessImpl;
import com.elmetec.teacher.db.TLPDBHelper;
import com.elmetec.teacher.util.ExitApplicationUtil;

import java.lang.reflect.Field;

/**
 * The business layer, the database helper and FileProvider's roots are process-wide statics that keep the first
 * Context they were given. Robolectric makes a new application for every test, so each test
 * drops them first.
 */
public final class Singletons {

    private Singletons() {
    }

    public static void reset() throws Exception {
        // Field names are looked up by reflection. Renaming one fails here with
        // NoSuchFieldException.
        clear(TeacherBusinessImpl.class, "teacherBusiness");
        clear(UserBusinessImpl.class, "userBusiness");
        clear(StudentBusinessImpl.class, "studentBusiness");
        clear(TaskBusinessImpl.class, "taskBusiness");
        clear(AssessBusinessImpl.class, "assessBusiness");
        clear(TLPDBHelper.class, "helper");
        clear(ExitApplicationUtil.class, "instance");
        // FileProvider keeps the first test's cache directories as its roots.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private and static in FileProvider, so it has to be opened before reading.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The null receiver works only because every field listed is static.
        field.set(null, null);
    }
}
