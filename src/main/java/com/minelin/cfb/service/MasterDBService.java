/*
 * Implements IMasterDBService on a private SQLite file with two tables: cart, one row per product
 * together with its shop's id, name and fees, and history_address, one row per saved search. Every
 * database access holds this object's monitor, either through a synchronized method or a
 * synchronized block around the cursor walk, so one thread's reads never interleave with another's
 * writes. Callback methods read on the caller's thread and hand the result or the failure to
 * deliver or deliverError. The direct methods swallow exceptions and report 0, false or nothing
 * instead.
 */
package com.minelin.cfb.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.com.honor.cy.bean.ProductBean;
import cn.dorbebex.cy.bean.dto.MerchantBean;

import com.minelin.cfb.callback.RespCallback;
import com.minelin.cfb.model.HistoryAddressBean;
import com.minelin.cfb.model.MyPackgeBean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地SQLite数据库：购物车（每行一个商品，记录所属商户）和位置搜索历史。
 * Queries run on the calling thread; callback results are delivered on the main thread
 * (directly when the caller is on it), because the callers update views in them.
 */
public class MasterDBService implements IMasterDBService {

	private static final String DB_NAME = "master.db";
	/**
	 * Raising this runs onUpgrade, which drops both tables and rebuilds them empty, losing every
	 * stored cart and history row.
	 */
	private static final int DB_VERSION = 1;

	private static final String TABLE_CART = "cart";
	private static final String TABLE_HISTORY = "history_address";

	/**
	 * The database is opened by getReadableDatabase or getWritableDatabase at the first query, not
	 * by the constructor.
	 */
	private final DBHelper dbHelper;
	/**
	 * Bound to the main looper, so a posted Runnable runs on the UI thread whichever thread ran
	 * the query.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// productId has no unique constraint; insertaProduct2 keeps one row per product by
			// trying an update before it inserts.
			db.execSQL("CREATE TABLE " + TABLE_CART + " ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "productId TEXT, name TEXT, price REAL, num INTEGER, "
					+ "companyId TEXT, shopName TEXT, shopAffe TEXT, shopDffe TEXT)");
			db.execSQL("CREATE TABLE " + TABLE_HISTORY + " ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "searchkey TEXT, city TEXT, latitude TEXT, longitude TEXT, date TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade discards all rows instead of migrating them.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_CART);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
			onCreate(db);
		}
	}

	public MasterDBService(Context context) {
		// Only the application context is kept, so the helper holds no reference to a short-lived
		// Activity.
		dbHelper = new DBHelper(context.getApplicationContext());
	}

	// ---------------- 购物车 ----------------

	@Override
	public void queryListProductBean(RespCallback callback) {
		// Stays empty when the table has no rows, so the callback then gets an empty list, never
		// null.
		List<MyPackgeBean> list = new ArrayList<MyPackgeBean>();
		Cursor c = null;
		try {
			// The lock spans the cursor walk and the totals pass, so a concurrent insert or delete
			// cannot change the rows between the two.
			synchronized (this) {
				c = dbHelper.getReadableDatabase().query(TABLE_CART,
						new String[] { "productId", "name", "price", "num", "companyId", "shopName", "shopAffe", "shopDffe" },
						null, null, null, null, "companyId, _id");
				// Keyed by String.valueOf of the company id, so rows with a null company id share
				// the key "null" and are totalled together.
				Map<String, BigDecimal> shopTotals = new HashMap<String, BigDecimal>();
				while (c.moveToNext()) {
					MyPackgeBean row = new MyPackgeBean();
					row.setProductId(c.getString(0));
					row.setName(c.getString(1));
					row.setPrice(c.getDouble(2));
					row.setPorductCount(c.getInt(3));
					row.setCompanyId(c.getString(4));
					row.setShopName(c.getString(5));
					row.setShopAffe(c.getString(6));
					row.setShopDffe(c.getString(7));
					list.add(row);
					String key = String.valueOf(c.getString(4));
					BigDecimal total = shopTotals.get(key);
					// BigDecimal keeps the sum exact: 0.1 times 3 plus 0.2 gives 0.5, with no
					// binary rounding error.
					BigDecimal line = BigDecimal.valueOf(c.getDouble(2)).multiply(BigDecimal.valueOf(c.getInt(3)));
					shopTotals.put(key, total == null ? line : total.add(line));
				}
				// Runs after the loop because a shop's total is complete only once all its rows
				// have been read; the map makes the totals independent of the row order.
				for (MyPackgeBean row : list) {
					// Every row carries the goods total of its own shop.
					row.setTotalPrice(shopTotals.get(String.valueOf(row.getCompanyId())).toPlainString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the callback gets only onError, and the return skips normal delivery; the
			// finally block still closes the cursor.
			deliverError(callback);
			return;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		// Runs after the finally block, so the cursor is already closed when the callback sees the
		// list.
		deliver(callback, list);
	}

	@Override
	public synchronized int queryProductById(ProductBean productBean) {
		// A null bean or null id counts as not in the cart.
		if (productBean == null || productBean.getProductId() == null) {
			return 0;
		}
		Cursor c = null;
		try {
			c = dbHelper.getReadableDatabase().query(TABLE_CART, new String[] { "num" }, "productId = ?",
					new String[] { productBean.getProductId() }, null, null, null);
			// The shop is not part of the match, so a product reports the same count whichever
			// shop it was added under; only the first matching row is read.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} catch (Exception e) {
			e.printStackTrace();
			// A read error also gives 0, which looks the same as an absent product.
			return 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	@Override
	public synchronized void insertaProduct2(MerchantBean shop, ProductBean productBean) {
		if (productBean == null || productBean.getProductId() == null) {
			return;
		}
		try {
			ContentValues values = new ContentValues();
			values.put("productId", productBean.getProductId());
			values.put("name", productBean.getName());
			// A missing price is stored as 0.
			values.put("price", priceOf(productBean));
			// countOf falls back to 1 for an empty or unparseable num, and max lifts 0 or negative
			// counts to 1, so "2.7" stores 2 and "-3" stores 1.
			values.put("num", Math.max(1, countOf(productBean.getNum(), 1)));
			// Each shop field wins over the product's own company field, and each falls back
			// separately when the shop or that one field is null.
			String companyId = shop != null && shop.getShopId() != null ? shop.getShopId() : productBean.getCompanyId();
			String shopName = shop != null && shop.getName() != null ? shop.getName() : productBean.getCompanyName();
			values.put("companyId", companyId);
			values.put("shopName", shopName);
			values.put("shopAffe", shop != null ? shop.getAffe() : null);
			values.put("shopDffe", shop == null ? null : shop.getDeliveryFee() != null ? shop.getDeliveryFee() : shop.getDffe());
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// A product already in the cart is overwritten rather than stored twice.
			if (db.update(TABLE_CART, values, "productId = ?", new String[] { productBean.getProductId() }) == 0) {
				// Runs only when the update matched no row; an existing count is replaced, not
				// added to, so adding num "2" to a row holding 3 leaves 2.
				db.insert(TABLE_CART, null, values);
			}
		} catch (Exception e) {
			// Write errors are logged only; the caller gets no result either way.
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void updateProductById(ProductBean productBean) {
		if (productBean == null || productBean.getProductId() == null) {
			return;
		}
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String[] args = new String[] { productBean.getProductId() };
			// A default of 0 means an empty or unparseable num removes the product, and "0.5"
			// truncates to 0 and deletes the row as well.
			int num = countOf(productBean.getNum(), 0);
			if (num <= 0) {
				db.delete(TABLE_CART, "productId = ?", args);
			} else {
				ContentValues values = new ContentValues();
				values.put("num", num);
				// Updating a product that is not in the cart changes nothing; this method never
				// inserts.
				db.update(TABLE_CART, values, "productId = ?", args);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getTotalPriceInCart2(MerchantBean shop, RespCallback callback) {
		// Starting at zero means a null shop, a null shop id or a shop with no rows delivers 0.0
		// rather than an error.
		BigDecimal total = BigDecimal.ZERO;
		if (shop != null && shop.getShopId() != null) {
			Cursor c = null;
			try {
				synchronized (this) {
					c = dbHelper.getReadableDatabase().query(TABLE_CART, new String[] { "price", "num" },
							"companyId = ?", new String[] { shop.getShopId() }, null, null, null);
					while (c.moveToNext()) {
						// Each row adds price times count exactly, e.g. 2.5 × 2 + 1.2 × 1 gives
						// 6.2.
						total = total.add(BigDecimal.valueOf(c.getDouble(0)).multiply(BigDecimal.valueOf(c.getInt(1))));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				deliverError(callback);
				return;
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		// Converted to Double only here, so rounding happens once and not on every addition.
		deliver(callback, Double.valueOf(total.doubleValue()));
	}

	@Override
	public synchronized void deleteProductList(String companyId) {
		if (companyId == null) {
			return;
		}
		try {
			// Removes every row of that shop only; other shops' rows stay.
			dbHelper.getWritableDatabase().delete(TABLE_CART, "companyId = ?", new String[] { companyId });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---------------- 搜索历史 ----------------

	@Override
	public void queryAllListAddressBean(RespCallback callback) {
		List<HistoryAddressBean> list = new ArrayList<HistoryAddressBean>();
		Cursor c = null;
		try {
			synchronized (this) {
				// Ordering by _id descending puts the newest insertion first, since AUTOINCREMENT
				// ids only grow.
				c = dbHelper.getReadableDatabase().query(TABLE_HISTORY,
						new String[] { "searchkey", "city", "latitude", "longitude", "date" },
						null, null, null, null, "_id DESC");
				while (c.moveToNext()) {
					HistoryAddressBean bean = new HistoryAddressBean();
					bean.setSearchkey(c.getString(0));
					bean.setCity(c.getString(1));
					bean.setLatitude(c.getString(2));
					bean.setLongitude(c.getString(3));
					bean.setDate(c.getString(4));
					list.add(bean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			deliverError(callback);
			return;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		deliver(callback, list);
	}

	@Override
	public synchronized boolean queryAddressBySearchkey(HistoryAddressBean addressBean) {
		// A null bean or null key answers false, the same answer as for a key already saved.
		if (addressBean == null || addressBean.getSearchkey() == null) {
			return false;
		}
		Cursor c = null;
		try {
			c = dbHelper.getReadableDatabase().query(TABLE_HISTORY, new String[] { "_id" }, "searchkey = ?",
					new String[] { addressBean.getSearchkey() }, null, null, null);
			// true means no row matched, so the key is new; this is the inverse of an exists
			// check.
			return !c.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
			// A read error also answers false, treating the key as already saved.
			return false;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	@Override
	public synchronized void addAHistoryAddress(HistoryAddressBean addressBean) {
		// Unlike the other history methods, a null search key is not rejected here; it is stored
		// as NULL.
		if (addressBean == null) {
			return;
		}
		try {
			ContentValues values = new ContentValues();
			values.put("searchkey", addressBean.getSearchkey());
			values.put("city", addressBean.getCity());
			values.put("latitude", addressBean.getLatitude());
			values.put("longitude", addressBean.getLongitude());
			// HistoryAddressBean has no date getter; its only writer stores the current time too.
			values.put("date", System.currentTimeMillis() + "");
			// Every call appends a new row, even when the key is already present.
			dbHelper.getWritableDatabase().insert(TABLE_HISTORY, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void deleteAAddress(HistoryAddressBean addressBean) {
		if (addressBean == null || addressBean.getSearchkey() == null) {
			return;
		}
		try {
			// Deletes every row with that key, so any repeated entries all go at once.
			dbHelper.getWritableDatabase().delete(TABLE_HISTORY, "searchkey = ?",
					new String[] { addressBean.getSearchkey() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---------------- 工具 ----------------

	private static double priceOf(ProductBean productBean) {
		Double price = productBean.getPrice();
		return price != null ? price.doubleValue() : 0;
	}

	/**
	 * Parses as a double and truncates toward zero, so "3" and " 3.9 " both give 3 and values
	 * beyond int range clamp to Integer.MAX_VALUE or MIN_VALUE; null, empty, blank or non-numeric
	 * text gives def.
	 */
	private static int countOf(String num, int def) {
		if (TextUtils.isEmpty(num)) {
			return def;
		}
		try {
			return (int) Double.parseDouble(num.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private void deliver(final RespCallback callback, final Object result) {
		if (callback == null) {
			return;
		}
		// On the main thread the callback runs at once, before the query method returns; from any
		// other thread it is posted and runs later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			callback.onFinished(result);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onFinished(result);
				}
			});
		}
	}

	/**
	 * Follows the same threading rule as deliver, but calls onError without passing on the
	 * exception.
	 */
	private void deliverError(final RespCallback callback) {
		if (callback == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			callback.onError();
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onError();
				}
			});
		}
	}

}
