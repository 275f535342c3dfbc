package com.garmin.bluetoothconnection;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LabGarminDataTest {
    private static Object field(Object owner, String name) throws Exception {
        Field field = LabGarminData.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void survivesSerializationWithItsTimeAsText() throws Exception {
        long instant = 1_700_000_123_456L;
        LabGarminData data = new LabGarminData(72, 55, 40, 1, 2, 3, 1200, 2100, 300,
                4, 2, 10, 5, 25, 97, 80, 14, instant, "run");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(data);
        }
        Object copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertEquals("run", field(copy, "tag"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(instant)),
                field(copy, "time"));
    }
}
