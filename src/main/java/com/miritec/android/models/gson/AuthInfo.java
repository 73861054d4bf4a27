/*
 * Holds an access token with either a token type or a legacy secret, and joins them into one
 * authorization string on request.
 */
package com.miritec.android.models.gson;

public class AuthInfo
{
   public String accessToken;
   public String tokenType;
   public String legacyTokenSecret;

   public AuthInfo( String accessToken, String tokenType )
   {
      this.accessToken = accessToken;
      this.tokenType = tokenType;
   }

   public AuthInfo( String accessToken, String tokenType, String legacyTokenSecret )
   {
      this( accessToken, tokenType );
      this.legacyTokenSecret = legacyTokenSecret;
   }

   /**
    * The token type wins over the legacy secret: type "T" with token "abc" gives "T abc"; no type
    * but secret "s" gives "abc:s"; a null token, or neither type nor secret, gives null.
    */
   public String getAuthString()
   {
      if ( accessToken != null )
      {
         if ( tokenType != null ) return tokenType + " " + accessToken;
         else if ( legacyTokenSecret != null ) return accessToken + ":" + legacyTokenSecret;
      }

      return null;
   }

   @Override
   public String toString()
   {
      return "AuthInfo{" +
            "accessToken='" + accessToken + '\'' +
            ", tokenType='" + tokenType + '\'' +
            ", legacyTokenSecret='" + legacyTokenSecret + '\'' +
            "} " + super.toString();
   }
}
