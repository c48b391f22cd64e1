/*
 * Holds the body of a tracking request: the outer TrackRequest owns one Data instance, created
 * with the object and never replaced, whose fields are filled through Data's setters and whose
 * cookie array can be refreshed from CookieManager via setValidCookies. Data is an inner class, so
 * its equality and hash code also depend on the enclosing TrackRequest.
 */
package com.rentavik.lib.network.beans;

import com.rentavik.lib.network.beans.cookie.CookieHolder;
import com.rentavik.lib.network.beans.cookie.CookieManager;
import com.rentavik.lib.network.beans.cookie.ICookieRequest;

import java.util.Arrays;

public class TrackRequest implements ICookieRequest {

	/**
	 * Created eagerly and never reassigned, so getData always returns the same Data and callers
	 * change it in place.
	 */
	private Data data = new Data();
	
	public Data getData() {
		return data;
	}
	
	@Override
	public void setValidCookies() {
		// Replaces the whole cookie array with what CookieManager returns; any array passed
		// earlier to setCookie is dropped.
		data.setCookie(CookieManager.getValidCookies());
	}
	
	/**
	 * Non-static, so each Data carries a hidden reference to the TrackRequest that created it.
	 */
	public class Data
	{
		private String Id;
		private CookieHolder[] cookie;
		/**
		 * encData and placement start as empty strings and type as "tq"; Id, cookie, publisher,
		 * userAgentInfo and zone stay null until set.
		 */
		private String encData = "";
		private String placement = "";
		private String publisher;
		private String type = "tq";
		private UserAgentInfo userAgentInfo;
		private String zone;
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Data other = (Data) obj;
			// TrackRequest does not override equals, so this is an identity check: two Data
			// objects with identical fields are still unequal unless they belong to the same
			// TrackRequest.
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (Id == null) {
				if (other.Id != null)
					return false;
			} else if (!Id.equals(other.Id))
				return false;
			// Compares the arrays element by element, so two distinct arrays holding equal
			// CookieHolders match, and two null arrays also match.
			if (!Arrays.equals(cookie, other.cookie))
				return false;
			if (encData == null) {
				if (other.encData != null)
					return false;
			} else if (!encData.equals(other.encData))
				return false;
			if (placement == null) {
				if (other.placement != null)
					return false;
			} else if (!placement.equals(other.placement))
				return false;
			if (publisher == null) {
				if (other.publisher != null)
					return false;
			} else if (!publisher.equals(other.publisher))
				return false;
			if (type == null) {
				if (other.type != null)
					return false;
			} else if (!type.equals(other.type))
				return false;
			if (userAgentInfo == null) {
				if (other.userAgentInfo != null)
					return false;
			} else if (!userAgentInfo.equals(other.userAgentInfo))
				return false;
			if (zone == null) {
				if (other.zone != null)
					return false;
			} else if (!zone.equals(other.zone))
				return false;
			return true;
		}
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Folds the outer instance in first to stay consistent with equals; each later field
			// adds under the 31 multiplier, with null counted as 0.
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((Id == null) ? 0 : Id.hashCode());
			result = prime * result + Arrays.hashCode(cookie);
			result = prime * result + ((encData == null) ? 0 : encData.hashCode());
			result = prime * result
					+ ((placement == null) ? 0 : placement.hashCode());
			result = prime * result
					+ ((publisher == null) ? 0 : publisher.hashCode());
			result = prime * result + ((type == null) ? 0 : type.hashCode());
			result = prime * result
					+ ((userAgentInfo == null) ? 0 : userAgentInfo.hashCode());
			result = prime * result + ((zone == null) ? 0 : zone.hashCode());
			return result;
		}
		public void setCookie(CookieHolder[] cookie) {
			this.cookie = cookie;
		}
		public void setEncData(String encData) {
			this.encData = encData;
		}
		public void setId(String id) {
			this.Id = id;
		}
		public void setPlacement(String placement) {
			this.placement = placement;
		}
		public void setPublisher(String publisher) {
			this.publisher = publisher;
		}
		public void setType(String type) {
			this.type = type;
		}
		public void setUserAgentInfo(UserAgentInfo userAgentInfo) {
			this.userAgentInfo = userAgentInfo;
		}
		public void setZone(String zone) {
			this.zone = zone;
		}
		private TrackRequest getOuterType() {
			return TrackRequest.this;
		}
	}
}
