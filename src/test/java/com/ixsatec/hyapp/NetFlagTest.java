/*
 * Feeds NetFlag.writeAttachmentToFile a SOAP reply held in a ByteArrayHeap. The base64 text
 * between the return tags must come out decoded, both for plain tags and for entity-escaped ones.
 * A reply without such tags must raise an exception.
 */
package com.ixsatec.hyapp;

import static org.junit.Assert.assertArrayEquals;

import common.bigdata.lib.ByteArrayHeap;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.Random;

import org.junit.Test;

public class NetFlagTest {

	/**
	 * The reply goes into the heap in two separate appends: the head up to the start tag, then the
	 * base64 text with the closing tags.
	 */
	private static byte[] save(String start, byte[] payload, String end) throws Exception {
		byte[] head = ("<soap><ns:resp>" + start).getBytes();
		byte[] body = (Base64.getEncoder().encodeToString(payload) + end + "</ns:resp></soap>").getBytes();
		ByteArrayHeap heap = new ByteArrayHeap();
		heap.append(head, 0, head.length);
		heap.append(body, 0, body.length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		NetFlag.writeAttachmentToFile(heap, out, false);
		return out.toByteArray();
	}

	@Test
	public void attachmentBetweenReturnTagsIsDecoded() throws Exception {
		// more than one 9600-byte piece of base64
		byte[] payload = new byte[7500];
		new Random(7).nextBytes(payload);
		assertArrayEquals(payload, save("<ns:return>", payload, "</ns:return>"));
		assertArrayEquals(payload, save("&lt;ns:return&gt;", payload, "&lt;/ns:return&gt;"));
	}

	@Test(expected = Exception.class)
	public void dataWithoutReturnTagIsRefused() throws Exception {
		save("<ns:other>", new byte[3], "</ns:other>");
	}
}
