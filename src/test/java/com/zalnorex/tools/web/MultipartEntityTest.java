package com.zalnorex.tools.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultipartEntityTest {

	@Test
	public void textAndFilePartsCloseOnceWithTheAnnouncedLength() throws Exception {
		File file = File.createTempFile("part", ".bin");
		file.deleteOnExit();
		Files.write(file.toPath(), new byte[] { 1, 2, (byte) 0xff });
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("name", "hippo");
		assertThrows(IOException.class, () -> entity.addPart("gone", new File(file.getPath() + ".gone"), "text/plain"));
		entity.addPart("file", file, "application/octet-stream");
		long announced = entity.getContentLength();
		ByteArrayOutputStream first = new ByteArrayOutputStream();
		ByteArrayOutputStream second = new ByteArrayOutputStream();
		entity.writeTo(first);
		entity.writeTo(second);
		String bound = "--123456789LOLOLOL";
		String expected = bound + "\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\nhippo\r\n"
				+ bound + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n\u0001\u0002\u00ff\r\n" + bound + "--\r\n";
		assertArrayEquals(expected.getBytes(StandardCharsets.ISO_8859_1), first.toByteArray());
		assertArrayEquals(first.toByteArray(), second.toByteArray());
		assertEquals(announced, first.size());
		assertEquals(announced, entity.getContentLength());
		assertEquals("multipart/form-data; boundary=123456789LOLOLOL", entity.getContentType().getValue());
	}
}
