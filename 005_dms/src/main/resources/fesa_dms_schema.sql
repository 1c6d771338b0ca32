-- Configuration-database tables, plain SQL: H2 (MODE=Oracle, NON_KEYWORDS=VALUE) runs it when the
-- configuration-DB server's database is opened (see 003_client gsi_dev_datasource.properties).
-- Rows of a class version or of an instantiation unit go when that version or unit is deleted.

-- Class designs, written by MetamodelDBMSInserter. The inserter skips a known class name on
-- Oracle's duplicate-key error (code 1); other databases give other codes, so deviceclasses
-- has no key here and keeps one row per insert.
create table if not exists deviceclasses (classname varchar not null);

create table if not exists classversions (
  classname varchar not null, version integer not null, class_type varchar, description varchar,
  framework_version varchar,
  primary key (classname, version));

create table if not exists fesa_role (
  classname varchar not null, version integer not null, login_name varchar, role varchar,
  access_type varchar,
  foreign key (classname, version) references classversions on delete cascade);

create table if not exists fesa_data_type (
  classname varchar not null, version integer not null, data_type_name varchar,
  underlying_fesa_type varchar, value_data_type varchar, value varchar,
  foreign key (classname, version) references classversions on delete cascade);

create table if not exists fesa_data_type_enum (
  classname varchar not null, version integer not null, data_type_name varchar,
  enum_symbol varchar, enum_value integer, enum_meaning varchar, enum_access varchar,
  foreign key (classname, version) references classversions on delete cascade);

create table if not exists fesa_data_type_bit_enum (
  classname varchar not null, version integer not null, data_type_name varchar,
  enum_symbol varchar, enum_value integer, enum_meaning varchar,
  foreign key (classname, version) references classversions on delete cascade);

create table if not exists fesa_custom_event_source (
  classname varchar not null, version integer not null, custom_event_source_name varchar,
  foreign key (classname, version) references classversions on delete cascade);

create table if not exists fesa_logical_event_or_group (
  classname varchar not null, version integer not null, name varchar, is_group varchar,
  type varchar, custom_event_source_name varchar,
  foreign key (classname, version) references classversions on delete cascade);

create table if not exists fesa_field (
  classname varchar not null, version integer not null, field_scope varchar, field_type varchar,
  field_name varchar, field_order integer, multiplexing_criterion varchar, persistency varchar,
  fesa_io_type varchar, primitive_data_type varchar, custom_data_type varchar,
  logical_event_group varchar, const_dim1 varchar, const_dim2 varchar, literal_dim1 integer,
  literal_dim2 integer, default_value varchar, description varchar,
  foreign key (classname, version) references classversions on delete cascade);

create table if not exists fesa_property (
  classname varchar not null, version integer not null, property_name varchar,
  property_order integer, property_scope varchar, property_type varchar,
  property_subtype varchar, is_readable varchar, is_writable varchar, is_alarm varchar,
  description varchar,
  foreign key (classname, version) references classversions on delete cascade);

create table if not exists fesa_io_item (
  classname varchar not null, version integer not null, property_name varchar,
  io_item_name varchar, io_item_class varchar, io_item_order integer,
  multiplexing_criterion varchar, field_name varchar, fesa_io_type varchar,
  primitive_data_type varchar, custom_data_type varchar, const_dim1 varchar,
  const_dim2 varchar, literal_dim1 integer, literal_dim2 integer, min_value varchar,
  max_value varchar, min_field varchar, max_field varchar, io_item_role varchar,
  foreign key (classname, version) references classversions on delete cascade);

create table if not exists fesa_property_action (
  classname varchar not null, version integer not null, property_name varchar,
  get_set_type varchar, is_default varchar, server_action_name_ref varchar,
  partial_setting varchar,
  foreign key (classname, version) references classversions on delete cascade);

create table if not exists fesa_timing_domain (
  classname varchar not null, version integer not null, timing_domain_name varchar,
  timing_domain_order integer,
  foreign key (classname, version) references classversions on delete cascade);

-- Instantiation units, written by InstantiationDBMSInserter.
create table if not exists fesa_instantiation_unit (
  fecname varchar not null, classname varchar not null, version integer not null,
  primary key (fecname, classname, version));

create table if not exists fesa_timing_mapping (
  fecname varchar not null, classname varchar not null, version integer not null,
  seqno integer, logical_event_or_group_name varchar, timing_type varchar, timing_code integer,
  foreign key (fecname, classname, version) references fesa_instantiation_unit on delete cascade);

create table if not exists fesa_timsim_xml (
  fecname varchar not null, classname varchar not null, version integer not null, content clob,
  foreign key (fecname, classname, version) references fesa_instantiation_unit on delete cascade);

create table if not exists fesa_device (
  fecname varchar not null, classname varchar not null, version integer not null,
  device_name varchar, field_scope varchar, device_order integer, accelerator_name varchar,
  timing_domain_name varchar, is_mux varchar, description varchar,
  foreign key (fecname, classname, version) references fesa_instantiation_unit on delete cascade);

create table if not exists fesa_device_hw_address (
  fecname varchar not null, classname varchar not null, version integer not null,
  device_name varchar, seqno integer, type varchar, lun integer, channel integer,
  foreign key (fecname, classname, version) references fesa_instantiation_unit on delete cascade);

create table if not exists fesa_device_field (
  fecname varchar not null, classname varchar not null, version integer not null,
  device_name varchar, context_slot_name varchar, field_name varchar, field_value varchar(4000),
  foreign key (fecname, classname, version) references fesa_instantiation_unit on delete cascade);

create table if not exists fesa_device_interrupt_field (
  fecname varchar not null, classname varchar not null, version integer not null,
  device_name varchar, field_name varchar, timing_type varchar, timing_code integer,
  simul_event_name varchar,
  foreign key (fecname, classname, version) references fesa_instantiation_unit on delete cascade);

create table if not exists fesa_device_alarm (
  fecname varchar not null, classname varchar not null, version integer not null,
  device_name varchar, alarm_property_name varchar, priority integer,
  foreign key (fecname, classname, version) references fesa_instantiation_unit on delete cascade);

-- Kept by the configuration-DB server stand-in (stubs/): the classes of each deployment unit and
-- the document of each instantiation unit, to answer extractInstantiationUnit.
create table if not exists fesa_deploy_unit_class (
  deploy_unit_name varchar not null, classname varchar not null);

create table if not exists fesa_instantiation_xml (
  fecname varchar not null, classname varchar not null, version integer not null, content clob,
  foreign key (fecname, classname, version) references fesa_instantiation_unit on delete cascade);
