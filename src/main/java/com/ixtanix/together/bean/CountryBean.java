/*
 * Plain holder of an id and a name, adding no parsing of its own.
 */
package com.ixtanix.together.bean;

import com.ixtanix.core.api.bean.Bean;

public class CountryBean extends Bean{
	
	public String id;
	
	public String name;

}
