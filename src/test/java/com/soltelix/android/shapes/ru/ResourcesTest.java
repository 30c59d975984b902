/*
 * Checks that every id in each nested class of R resolves to a resource with the same type and
 * entry name. This is what makes lookups by name, such as getIdentifier and SoundManager's
 * reflection over R.raw, find the resources the constants refer to.
 */
package com.soltelix.android.shapes.ru;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void everyIdOfTheCommittedRIsTheResourceOfItsName() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                int id = field.getInt(null);
                assertEquals(type.getSimpleName() + "/" + field.getName(),
                    resources.getResourceTypeName(id) + "/" + resources.getResourceEntryName(id));
            }
        }
    }

}
