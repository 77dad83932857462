package sh.cou.aperturo.schema

/**
 * Version and schema URI of the schema registry.
 */
public object SchemaRegistry {
    /**
     * The URI below also ends in v1, so change both together.
     */
    public const val REGISTRY_VERSION: Int = 1

    public const val REGISTRY_SCHEMA_URI: String = "https://schemas.example/schema/registry/v1.json"
}
