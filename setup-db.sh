#!/usr/bin/env bash
# Installs and starts MariaDB when it is missing, then makes the schemas anew: each a database
# owned by a user of the same name, with its tables, and the SYSTEM schema version registry that
# every schema user may read and write. The password is the BACKEND_DB_PASSWORD setting.
set -e
cd "$(dirname "$0")"
password=${BACKEND_DB_PASSWORD:-Welcome1}
if ! command -v mariadbd >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
mariadb -e 'select 1' >/dev/null 2>&1 || service mariadb start
sql=src/main/resources/sql
mariadb < stubs/schema_version_registry.sql
for schema in DEV_BIPLATFORM BIP10G BIEE10G; do
  mariadb -e "CREATE DATABASE IF NOT EXISTS $schema;
    CREATE OR REPLACE USER '$schema'@'%' IDENTIFIED BY '$password';
    GRANT ALL ON $schema.* TO '$schema'@'%';
    GRANT SELECT, INSERT, UPDATE, DELETE ON SYSTEM.* TO '$schema'@'%';"
done
cat $sql/biee10g.sql $sql/quartz.sql $sql/biplatform.sql | mariadb DEV_BIPLATFORM
cat $sql/bip10g.sql $sql/quartz.sql | mariadb BIP10G
mariadb BIEE10G < $sql/biee10g.sql
