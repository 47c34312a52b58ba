INSERT INTO regionversion (id, profile, region, versionnumber, active) VALUES (1, 'DEMO', 'SALES', '1', 1);
INSERT INTO parameter (id, "NAME", regionversion_id) VALUES (1, 'demo.rate', 1);
INSERT INTO parameterlevel (id, parameter_id_in, parameter_id_out, leveltype, orderno, "CODE", "TYPE", matcher, "PROPERTY") VALUES
 (1, 1, NULL, 'input', 1, 'product', 'string', NULL, 'product'),
 (2, 1, NULL, 'input', 2, 'age', 'integer', 'between/ie', 'age'),
 (3, NULL, 1, 'output', 1, 'rate', 'number', NULL, NULL);
INSERT INTO parameterentry (id, parameter_id, level1, level2, level3) VALUES
 (1, 1, 'CAR', '18-30', '1.5'), (2, 1, 'CAR', '30-*', '1.2'), (3, 1, '*', '*', '2.0');
INSERT INTO functionimpl (id, "TYPE", args, body) VALUES
 (1, 'rhino', 'name', 'return ''Hello '' + name + '', rate '' + hyperon.get(''demo.rate'', ctx).get();');
INSERT INTO function (id, "NAME", "TYPE", implementation_id, regionversion_id) VALUES (1, 'demo.greet', 'rhino', 1, 1);
INSERT INTO functionformalargument (id, "FUNCTION_ID", "NAME", "DATATYPE", "ORDERCOLUMN") VALUES (1, 1, 'name', 'string', 1);
INSERT INTO domainobject (id, parent_id, profile, collection, "CODE", "NAME", typecode, regionversion_id) VALUES
 (1, NULL, 'DEMO', NULL, 'ROOT', 'Root', NULL, 1),
 (2, 1, 'DEMO', 'PLAN', 'GOLD', 'Gold plan', 'PLAN', 1);
INSERT INTO domainattribute (id, object_id, typecode, "CODE", valuetype, "VALUE") VALUES
 (1, 2, NULL, 'limit', 'value', '1000'),
 (2, NULL, 'PLAN', 'rate', 'param', 'demo.rate');
