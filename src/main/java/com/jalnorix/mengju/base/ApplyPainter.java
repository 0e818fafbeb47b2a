/*
 * Serializable holder for a submission's text content, phone, array of image file strings and an
 * atk string, each exposed both as a public field and through a getter and setter.
 */
package com.jalnorix.mengju.base;

import java.io.Serializable;
import java.util.Arrays;

public class ApplyPainter implements Serializable  {
    
	private static final long serialVersionUID = 143543435435L;
	
	public String content;
	public String phone;
	public String[] fileImages;
	public String atk;
	
	public String getAtk() {
        return atk;
    }

    public void setAtk(String atk) {
        this.atk = atk;
    }

    public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String[] getFileImages() {
    	return fileImages;
    }

	public void setFileImages(String[] fileImages) {
    	this.fileImages = fileImages;
    }

	@Override
    public String toString() {
	    // Arrays.toString prints each array entry, or "null" when fileImages is null;
	    // concatenating the array itself would print only its identity.
	    return "Tweet [content=" + content + ", phone=" + phone + ", fileImages=" + Arrays.toString(fileImages)
	            + ", atk=" + atk + "]";
    }
}
