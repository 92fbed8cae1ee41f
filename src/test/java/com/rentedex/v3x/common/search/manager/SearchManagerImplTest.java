/*
 * Checks SearchManager paging by HQL, native SQL and Hibernate criteria against five CtpCustomize
 * rows saved before each test under a key unique to the instance. Paging is driven by the static
 * Pagination settings: each test sets the first row, the page size and whether to count, then
 * reads the row count Pagination holds after the search. resetPage puts back first row 0, size 20
 * and counting after every test. values turns returned entities into their cvalue text so results
 * compare as lists.
 */
package com.rentedex.v3x.common.search.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rentedex.ctp.common.dao.paginate.Pagination;
import com.rentedex.ctp.common.po.customize.CtpCustomize;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.UUIDGenerator;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;

@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:spring/applicationContext.xml")
public class SearchManagerImplTest {
	@Autowired
	private SearchManager searchManager;

	private final String key = "search" + UUIDGenerator.getLongUUID();
	private Map<String, Object> params;

	@Before
	public void saveRows() {
		// The values are saved out of order, so only the order by cvalue yields a, b, c, d, e.
		for (String value : new String[] { "e", "a", "d", "b", "c" }) {
			CtpCustomize c = new CtpCustomize();
			c.setNewId();
			c.setMemberId(1L);
			c.setCkey(key);
			c.setCvalue(value);
			DBAgent.save(c);
		}
		// Binds the :k parameter of the HQL to this test's key.
		params = Collections.<String, Object> singletonMap("k", key);
	}

	@After
	public void resetPage() {
		Pagination.setPagination(0, 20, true);
	}

	private static List<Object> values(List<?> rows) {
		// Every row must be a CtpCustomize, or the cast throws ClassCastException.
		return rows.stream().map(row -> ((CtpCustomize) row).getCvalue()).collect(Collectors.toList());
	}

	private DetachedCriteria criteria() {
		return DetachedCriteria.forClass(CtpCustomize.class).add(Restrictions.eq("ckey", key)).addOrder(Order.asc("cvalue"));
	}

	@Test
	public void hqlGivesCurrentPageAndRowCount() {
		String hql = "from CtpCustomize c where c.ckey = :k order by c.cvalue";
		// First row 2 and page size 2 over the sorted a..e give c and d, while the count covers
		// all five rows.
		Pagination.setPagination(2, 2, true);
		assertEquals(Arrays.asList("c", "d"), values(searchManager.searchByHql(hql, params)));
		assertEquals(5, Pagination.getRowCount());
		// The uppercase FROM is expected to give the same page.
		assertEquals(Arrays.asList("c", "d"), values(searchManager.searchByHql(hql.replace("from", "FROM"), params)));
		// native SQL of two entities with an uppercase FROM and ORDER BY: the page and the count
		Pagination.setPagination(0, Integer.MAX_VALUE, true);
		List<?> pairs = searchManager.searchBySql("SELECT {a.*}, {b.*} FROM ctp_customize a, ctp_customize b WHERE a.id = b.id ORDER BY a.cvalue", CtpCustomize.class, "a", CtpCustomize.class, "b");
		assertTrue(pairs.size() >= 5);
		assertEquals(pairs.size(), Pagination.getRowCount());

		// First row 4 and size 2 leave only "e", with a select clause in front of the HQL.
		Pagination.setPagination(4, 2, true);
		assertEquals(Collections.singletonList("e"), values(searchManager.searchByHql("select c " + hql, params, true)));
		assertEquals(5, Pagination.getRowCount());
		// without paging: every row, and the row count is left alone
		Pagination.setPagination(0, 2, false);
		assertEquals(5, searchManager.searchByHql(hql, params, false).size());
		assertEquals(0, Pagination.getRowCount());
	}

	@Test
	public void criteriaPageAndCountAgree() {
		Pagination.setPagination(1, 3, true);
		// First row 1 and size 3 give b, c, d; the count below uses criteria without an order and
		// still sees all five.
		assertEquals(Arrays.asList("b", "c", "d"), values(searchManager.searchByCriteria(criteria())));
		assertEquals(5, searchManager.getCountByCriteria(DetachedCriteria.forClass(CtpCustomize.class).add(Restrictions.eq("ckey", key))));
		// A page of 100 over five rows returns them all.
		Pagination.setPagination(0, 100, true);
		assertEquals(5, searchManager.searchByCriteria(criteria()).size());
	}
}
