-- Stand-in for the app's SOAP backend, which cannot be had here: a tiny example data set.
-- Load it with: StandInSoapServer --sql stubs/test/java/talverix/stub/soap/example.sql
-- One user (demo / demo), its policy and desktop, channels (a list, a chart, pies, a map), a menu, a server object,
-- a sync table and an OLAP cube, all over the three data tables below (database "demo", schema public).

CREATE TABLE customer (
	id INTEGER PRIMARY KEY,
	name VARCHAR(64) NOT NULL,
	city VARCHAR(64),
	balance DECIMAL(12, 2),
	updated TIMESTAMP
);
INSERT INTO customer VALUES (1, 'Ana Lopez', 'Madrid', 120.50, TIMESTAMP '2026-01-10 09:00:00'),
	(2, 'Jordi Puig', 'Barcelona', 80.00, TIMESTAMP '2026-01-11 10:00:00'),
	(3, 'Marta Ruiz', 'Madrid', 0.00, TIMESTAMP '2026-01-12 11:00:00');

CREATE TABLE sales (
	id INTEGER PRIMARY KEY,
	region VARCHAR(32),
	city VARCHAR(32),
	product VARCHAR(32),
	qty INTEGER,
	amount DECIMAL(12, 2)
);
INSERT INTO sales VALUES (1, 'Centre', 'Madrid', 'Coffee', 3, 7.50), (2, 'Centre', 'Madrid', 'Tea', 1, 2.00),
	(3, 'East', 'Barcelona', 'Coffee', 2, 5.00), (4, 'East', 'Valencia', 'Tea', 5, 10.00);

CREATE TABLE place (
	id INTEGER PRIMARY KEY,
	name VARCHAR(64),
	geom GEOMETRY
);
INSERT INTO place VALUES (1, 'Madrid shop', 'POINT (-3.7038 40.4168)'), (2, 'Barcelona shop', 'POINT (2.1734 41.3851)'),
	(3, 'Valencia shop', 'POINT (-0.3763 39.4699)'), (4, 'Madrid area', 'POLYGON ((-3.9 40.3, -3.5 40.3, -3.5 40.6, -3.9 40.6, -3.9 40.3))');

INSERT INTO soap_user (user_code, user_password, user_name, user_mail, user_latitude, user_longitude)
	VALUES ('demo', 'demo', 'Demo User', 'demo@example.com', 40.4168, -3.7038);
INSERT INTO soap_user_role VALUES ('demo', 'sqlite');

INSERT INTO soap_policy (user_code, policy_key, policy_value, policy_type) VALUES
	(NULL, 'company_name', 'Example Company', 'string'),
	(NULL, 'lang', 'en', 'string'),
	(NULL, 'number_format', '#,##0.00', 'string'),
	(NULL, 'date_format', 'dd/MM/yyyy', 'string'),
	(NULL, 'time_format', 'HH:mm', 'string'),
	(NULL, 'datetime_format', 'dd/MM/yyyy HH:mm', 'string'),
	(NULL, 'error_mail', 'support@example.com', 'string'),
	(NULL, 'webstudio-core-soap-version', '2', 'int'),
	(NULL, 'gps_mode', '0', 'int'),
	(NULL, 'mobile_cron_interval', '15', 'int'),
	('demo', 'single_db', 'demo', 'string');

INSERT INTO soap_desk (desk_id, user_code, desk_name, desk_order, desk_bgcolor, is_default) VALUES (1, 'demo', 'Main', 0, '#FFFFFF', TRUE);
INSERT INTO soap_desk_item (desk_id, parent_path, name, path, type, size, desk_view, date_updated, desk_info, desk_href)
	VALUES (1, '/', 'Customers', '/customers', 'report', 0, 0, TIMESTAMP '2026-01-10 09:00:00', 'Customers report', '/servlet/jrep?code=customers&dbms=demo');
INSERT INTO soap_message (msg_id, user_code, msg_type, msg_text, msg_date) VALUES (1, NULL, 1, 'Welcome to the stand-in server', TIMESTAMP '2026-01-10 09:00:00');

INSERT INTO soap_server (code, engine) VALUES ('local', 'H2');
INSERT INTO soap_database (code, name, info, server) VALUES ('demo', 'Demo', 'Example data', 'local');

INSERT INTO soap_channel (channel_code, channel_name, channel_head, channel_dbms) VALUES ('sales', 'Sales', 'list', 'demo');
INSERT INTO soap_channel_tab (channel_code, tab_id, tab_name, tab_head, tab_order, tab_viewtype, tab_sql)
	VALUES ('sales', 'city', 'By city', 'Amount by city', 0, 'list', 'SELECT city, SUM(amount) AS amount FROM sales GROUP BY city ORDER BY city');
INSERT INTO soap_box (box_id, desk_id, channel_code, box_head) VALUES (1, 1, 'sales', 'Sales');
-- a chart channel (category city, amount as columns, qty as a line) and a pie channel (one pie per header)
INSERT INTO soap_channel (channel_code, channel_name, channel_head, channel_dbms, url)
	VALUES ('sales_chart', 'Sales chart', 'list', 'demo', 'cartesian'), ('sales_pie', 'Sales pies', 'list', 'demo', 'pieview');
INSERT INTO soap_channel_tab (channel_code, tab_id, tab_name, tab_head, tab_order, tab_gfxtype, tab_viewtype, tab_gfx_x, tab_sql) VALUES
	('sales_chart', 'city', 'By city', 'Amount and quantity by city', 0, 'cartesian', 'list', 'city',
		'SELECT city, SUM(amount) AS amount, SUM(qty) AS qty FROM sales GROUP BY city ORDER BY city'),
	('sales_pie', 'city', 'By city', 'Quantity and amount by city', 0, 'pie', 'list', NULL,
		'SELECT city, SUM(qty) AS qty, SUM(amount) AS amount FROM sales GROUP BY city ORDER BY city');
INSERT INTO soap_channel_column (channel_code, tab_id, colname, gfx_render, header_number) VALUES
	('sales_chart', 'city', 'amount', 'column', NULL), ('sales_chart', 'city', 'qty', 'line', NULL),
	('sales_pie', 'city', 'qty', NULL, 1), ('sales_pie', 'city', 'amount', NULL, 2);
INSERT INTO soap_channel_header (channel_code, tab_id, header_number, label, render, colors) VALUES
	('sales_pie', 'city', 1, 'Quantity', 'pie', '#C62828, #2E7D32, #1565C0'), ('sales_pie', 'city', 2, 'Amount', 'pie', '#C62828, #2E7D32, #1565C0');
INSERT INTO soap_box (box_id, desk_id, channel_code, box_head, box_order) VALUES (10, 1, 'sales_chart', 'Sales chart', 1), (11, 1, 'sales_pie', 'Sales pies', 2);
-- a map channel (three shops and an area)
INSERT INTO soap_channel (channel_code, channel_name, channel_head, channel_dbms, url) VALUES ('places', 'Places', 'list', 'demo', 'map');
INSERT INTO soap_channel_tab (channel_code, tab_id, tab_name, tab_head, tab_order, tab_gfxtype, tab_viewtype, tab_sql)
	VALUES ('places', 'place', 'Places', 'Shops and area', 0, 'map', 'list', 'SELECT name, geom FROM place ORDER BY id');
INSERT INTO soap_box (box_id, desk_id, channel_code, box_head, box_order) VALUES (12, 1, 'places', 'Places', 3);

INSERT INTO soap_menu_tab (dbms, tab_code, tab_name, tab_hint) VALUES ('demo', 'main', 'Main', 'Main menu');
INSERT INTO soap_menu_app (dbms, tab_code, app_parent, app_root, app_name, app_hint, app_object)
	VALUES ('demo', 'main', NULL, 'main/customers', 'Customers', 'Customers by city', 'customers');

INSERT INTO soap_object (dbms, obj_code, obj_name, obj_lang, obj_sql)
	VALUES ('demo', 'customers', 'Customers', 'en', 'SELECT id, name, city, balance FROM customer WHERE balance >= :min_balance');
INSERT INTO soap_object_column (dbms, obj_code, col_order, tabname, colname, colmemo, coltype)
	VALUES ('demo', 'customers', 1, 'customer', 'city', 'City', 12);
INSERT INTO soap_object_variable (dbms, obj_code, var_order, varname, varmemo, vartype, default_value)
	VALUES ('demo', 'customers', 1, 'min_balance', 'Minimum balance', 3, '0');
INSERT INTO soap_object_choice (dbms, obj_code, owner_name, choice_order, choice_key, choice_value)
	VALUES ('demo', 'customers', 'city', 1, 'Madrid', 'Madrid'), ('demo', 'customers', 'city', 2, 'Barcelona', 'Barcelona');
INSERT INTO soap_include (dbms, include_code, include_sql) VALUES ('demo', 'cities', 'SELECT DISTINCT city AS id, city AS name FROM customer');

INSERT INTO soap_sync_table (table_name, table_dbms, source_table, table_mode, table_column_pk, table_column_lastmodified)
	VALUES ('customer', 'demo', 'customer', 'M', 'id', 'updated');

INSERT INTO soap_olap_schema (dbms, schema_code, schema_name) VALUES ('demo', 'salesdw', 'Sales');
INSERT INTO soap_olap_cube (schema_code, cube_name, fact_table) VALUES ('salesdw', 'Sales', 'sales');
INSERT INTO soap_olap_level (schema_code, cube_name, dim_name, hier_name, level_name, level_column, level_order) VALUES
	('salesdw', 'Sales', 'Place', NULL, 'Region', 'region', 1),
	('salesdw', 'Sales', 'Place', NULL, 'City', 'city', 2),
	('salesdw', 'Sales', 'Product', NULL, 'Product', 'product', 1);
INSERT INTO soap_olap_measure (schema_code, cube_name, measure_name, measure_expr, calculated, measure_order) VALUES
	('salesdw', 'Sales', 'Amount', 'SUM(amount)', FALSE, 1),
	('salesdw', 'Sales', 'Quantity', 'SUM(qty)', FALSE, 2),
	('salesdw', 'Sales', 'Average', 'AVG(amount)', TRUE, 3);

INSERT INTO soap_file_tag (tag_code, tag_name, tag_color, tag_bgcolor) VALUES (1, 'Important', '#FFFFFF', '#C62828'), (2, 'Done', '#FFFFFF', '#2E7D32');
