/*
 * Public static final string literals kept in one place so other code can share the same text by
 * constant name; callers match the values, so changing one value changes every use of it.
 */
package com.ralnovik.selfies.utils;

public class ChatConstants {
	
	/**
	 * Values of the CLASS_ constants do not always mirror the constant names: this one holds
	 * "WallPhoto".
	 */
	public static final String CLASS_WALL = "WallPhoto";
	
	public static final String CLASS_USER_POINTS = "UserPoints";
	
	public static final String CLASS_RATE = "RatePhoto";
	
	public static final String CLASS_USERS_RATE = "UsersRate";

	/**
	 * COMPLETED and COMPLETE differ in spelling and case ("completed" against "COMPLETE"), so they
	 * are not interchangeable.
	 */
	public static final String COMPLETED = "completed";
	
	public static final String NAME = "name";
	
	public static final String USER_ID = "UserId";
	
	public static final String STATUS = "Status";
	
	public static final String COMPLETE = "COMPLETE";
	
	public static final String OBJECT_ID = "objectId";

    public static final String OBJECT_TO_RATE = "objectToRate";

    public static final String RATER_USER = "RaterUser";
    
	/**
	 * CREATED_AT and CREATEDAT differ only in the case of their values ("createdAt" against
	 * "CreatedAt").
	 */
	public static final String CREATED_AT = "createdAt";
	
	public static final String UPDATEAT = "updatedAt";
	
	public static final String PROFILE_PICTURE = "profilePicture";

    public static final String TOTAL_RATES = "TotalRates";

    public static final String FIVEST = "FiveStar";

    public static final String FOURST = "FourStar";

    public static final String THREEST = "ThreeStar";

    public static final String TWOST = "TwoStar";

    public static final String ONEST = "OneStar";

    public static final String CREATEDAT = "CreatedAt";

    /**
     * Holds "Photo", not the "RatePhoto" kept in CLASS_RATE.
     */
    public static final String RATE_PHOTO = "Photo";

    public static final String USERNAME = "username";

    public static final String HOME_MESSAGE = "HomeMessage";

    public static final String HAS_PHOTO = "HasPhoto";

    public static final String PHOTO_RATED = "PhotoRated";

    public static final String COUNTRY = "Country";

    public static final String PICTURE = "PICTURE";

    public static final String GENDER = "gender";

}
