/*
 * Plain holder for one debug dump: the directory, the target file name and the text to write, as
 * read by DeBugUtil.saveData.
 */
package com.cymemex.ebox.entity;

public class Entity_Debug {

	private String path;
	private String saveName;
	private String paramsData;
	
	public Entity_Debug() {
	}
	
	public Entity_Debug(String path, String saveName,
			String paramsData) {
		this.path = path;
		this.saveName = saveName;
		this.paramsData = paramsData;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getSaveName() {
		return saveName;
	}

	public void setSaveName(String saveName) {
		this.saveName = saveName;
	}

	public String getParamsData() {
		return paramsData;
	}

	public void setParamsData(String paramsData) {
		this.paramsData = paramsData;
	}

	@Override
	public String toString() {
		// Gives all three fields in a bracketed form, e.g. "Entity_Debug [path=a, saveName=b,
		// paramsData=c]".
		return "Entity_Debug [path=" + path + ", saveName=" + saveName
				+ ", paramsData=" + paramsData + "]";
	}
	
	
	
}
