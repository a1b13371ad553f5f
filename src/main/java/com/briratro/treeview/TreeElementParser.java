/*
 * Turns provinces and their cities into a two-level tree. Each Country becomes a level-0 element
 * whose own id and name also fill its parent fields. Each ChildCity becomes a level-1 child that
 * carries its province's id and name as parent.
 */
package com.briratro.treeview;

import com.briratro.entity.ChildCity;
import com.briratro.entity.Country;

import java.util.ArrayList;
import java.util.List;

/**
 * 把省份和城市列表转换为两级的树
 */
public class TreeElementParser {

	/**
	 * 每个省份一项，其城市为子项；没有城市的省份自身可选，其上级为自己
	 */
	public static List<TreeElement> getTreeMenuElements(List<Country> countries) {
		List<TreeElement> list = new ArrayList<TreeElement>();
		for (Country country : countries) {
			TreeElement province = new TreeElement(country.id, country.country,
					country.id, country.country, 0);
			for (ChildCity city : country.childList) {
				// City ids pass through String.valueOf, so both levels use String ids.
				province.children.add(new TreeElement(String.valueOf(city.id), city.text,
						country.id, country.country, 1));
			}
			list.add(province);
		}
		return list;
	}
}
