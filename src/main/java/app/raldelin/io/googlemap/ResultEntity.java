/*
 * Read-only model of a nearby-place search response, with the shape given in the class comment. It
 * declares only getters, so its fields are filled directly, for example by a reflection-based JSON
 * parser that matches keys to field names. Nested static classes mirror the nesting of results,
 * geometry and location.
 */
package app.raldelin.io.googlemap;

import java.util.List;

/**
 * 附近地点搜索的返回: {"status":"OK","results":[{"name","vicinity","geometry":{"location":{"lat","lng"}}}]}
 */
public class ResultEntity {
    private String status;
    private List<ResultsBean> results;

    public String getStatus() {
        return status;
    }

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean {
        private String name;
        private String vicinity;
        private GeometryBean geometry;

        public String getName() {
            return name;
        }

        public String getVicinity() {
            return vicinity;
        }

        public GeometryBean getGeometry() {
            return geometry;
        }

        public static class GeometryBean {
            private LocationBean location;

            public LocationBean getLocation() {
                return location;
            }

            public static class LocationBean {
                /**
                 * Primitive coordinates stay 0.0 when the parsed location object does not contain
                 * them.
                 */
                private double lat;
                private double lng;

                public double getLat() {
                    return lat;
                }

                public double getLng() {
                    return lng;
                }

                @Override
                public String toString() {
                    return "LocationBean{lat=" + lat + ", lng=" + lng + "}";
                }
            }
        }
    }
}
