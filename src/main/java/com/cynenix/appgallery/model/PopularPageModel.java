/*
 * Plain data holder for one app entry, with image path, title, company title, rating text and app
 * ID, filled by a constructor or by setters and read back through getters.
 */
package com.cynenix.appgallery.model;

public class PopularPageModel {

	private String title;
    private String companyTitle;
    private String imagePath;
    /**
     * The rating is kept as text, and getRatingBar and setRatingBar read and write this field.
     */
    private String rating;
    private int appID;

    public PopularPageModel(String mImagePath, String mName, String mCompanyName, String mRatingBar,int appid){
    	this.imagePath=mImagePath;
        this.title=mName;
        this.companyTitle=mCompanyName;
        this.rating=mRatingBar;
        this.appID=appid;
    }
    
    /**
     * This constructor leaves appID unset, so it keeps the int default of 0.
     */
    public PopularPageModel(String mImagePath, String mName, String mCompanyName, String mRatingBar){
        this.imagePath=mImagePath;
        this.title=mName;
        this.companyTitle=mCompanyName;
        this.rating=mRatingBar;
    }
    /**
     * Leaves every String field null and appID at 0 until the setters are called.
     */
    public PopularPageModel(){
        
    }

    
    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String mImagePath) {
        this.imagePath = mImagePath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCompanyTitle() {
        return companyTitle;
    }

    public void setCompanyTitle(String companyTitle) {
        this.companyTitle = companyTitle;
    }
    public int getAppID() {
        return appID;
    }

    public void setAppID(int appID) {
        this.appID = appID;
    }

    public String getRatingBar(){
	    return rating;
	}

	public void setRatingBar(String mRatingBar){
	    this.rating=mRatingBar;
	}

}
