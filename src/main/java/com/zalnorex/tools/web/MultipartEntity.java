/*
 * Builds a multipart/form-data request body in memory. Each addPart call appends one
 * boundary-delimited part to a shared byte buffer and increments the part count. finalizeEntity
 * appends the closing boundary once and marks the entity finalized. getContent and writeTo both go
 * through finalizeEntity, so all parts must be added before the body is first read.
 */
package com.zalnorex.tools.web;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

public class MultipartEntity extends AbstractHttpEntity {

	private final static String BOUNDARY = "123456789LOLOLOL";
	private final static byte[] FINAL_BOUND = "--123456789LOLOLOL--\r\n".getBytes();

	private final ByteArrayOutputStream mData;
	private boolean mFinalized;
	private int mPartCount = 0;

	public MultipartEntity() {
		mData = new ByteArrayOutputStream();
		mFinalized = false;
		setContentType("multipart/form-data; boundary=" + BOUNDARY);
	}

	@Override
	public InputStream getContent() throws IOException, IllegalStateException {
		return new ByteArrayInputStream(finalizeEntity());
	}

	@Override
	public long getContentLength() {
		// Before finalizing, the closing boundary's 22 bytes are added so the length matches what
		// finalizeEntity will produce; for example, 100 buffered bytes report 122.
		return mFinalized ? mData.toByteArray().length : mData.toByteArray().length + FINAL_BOUND.length;
	}

	public int getPartCount() {
		return mPartCount;
	}

	@Override
	public boolean isRepeatable() {
		// Repeatable because the closing boundary is written only on the first finalizeEntity
		// call, so later calls return the same bytes.
		return true;
	}

	@Override
	public boolean isStreaming() {
		return false;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		out.write(finalizeEntity());
		out.flush();
	}

	public void addPart(String paramName, String paramValue){
		try {
			StringBuffer buf = new StringBuffer();
			buf.append("--" + BOUNDARY + "\r\n");
			buf.append("Content-Disposition: form-data; name=\"" + paramName + "\"\r\n");
			buf.append("\r\n");
			buf.append(paramValue);
			buf.append("\r\n");
			
			
			mData.write(buf.toString().getBytes());
			mData.flush();
			++mPartCount;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void addPart(String paramName, File f, String fileType) throws IOException {
		// Opened first, so a missing or unreadable file throws before any of the part is written.
		FileInputStream fileInputStream = new FileInputStream(f);
		try {
			StringBuffer buf = new StringBuffer();
			buf.append("--" + BOUNDARY + "\r\n");
			buf.append("Content-Disposition: form-data; name=\"" + paramName + "\"; filename=\""+f.getName()+"\"\r\n");

			buf.append("Content-Type: " + fileType + "\r\n");
			buf.append("\r\n");

			mData.write(buf.toString().getBytes());
			
			
			
			InputStreamReader file_reader = new InputStreamReader(fileInputStream);

			byte[] buffer = new byte[4096];
            int n;
            // Reads raw bytes from the stream itself, in 4096-byte chunks, so binary file content
            // is copied unchanged.
            while (-1 != (n = fileInputStream.read(buffer))) {
                mData.write(buffer, 0, n);
            }

            file_reader.close();
            
            // The trailing CRLF ends the file data before the next boundary line.
            mData.write("\r\n".getBytes());

			mData.flush();
			++mPartCount;
		} catch (IOException e) {
			e.printStackTrace();
			// Rethrown after logging, so the caller sees the failure and the part count is not
			// increased.
			throw e;
		} finally {
			fileInputStream.close();
		}
	}
	protected byte[] finalizeEntity() throws IOException {
		if(!mFinalized){
			mData.write(FINAL_BOUND);
			mData.flush();
		}
		mFinalized = true;
		byte[] result = mData.toByteArray();
		return result;
	}

	@Override
	protected void finalize() throws Throwable {
		mData.close();
		super.finalize();
	}
}
