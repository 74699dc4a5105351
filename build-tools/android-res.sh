#!/usr/bin/env bash
# Prepares Android resources and AAR classes for a plain-Maven build.
# usage: android-res.sh <basedir> <buildDir> <appPackage> <framework-res.apk>
# expects (made earlier by maven-dependency-plugin):
#   <buildDir>/aars/main/*.aar   AARs of scope compile/runtime
#   <buildDir>/aars/test/*.aar   AARs of scope test
# produces:
#   <buildDir>/generated-sources/r/**/R.java   (app package, and each AAR package from its R.txt, same ids)
#   <buildDir>/resources.ap_                   (binary manifest + resources.arsc + res/, for Robolectric)
#   classes of each AAR's classes.jar and libs/*.jar in <buildDir>/classes (main) or <buildDir>/test-classes (test)
set -euo pipefail
BASE=$1; OUT=$2; PKG=$3; FW=$4
MANIFEST=$BASE/src/main/AndroidManifest.xml
APPRES=$BASE/src/main/res
AAPT=${AAPT:-aapt}
if ! command -v "$AAPT" >/dev/null; then
  echo "android-res.sh: '$AAPT' not found (apt-get install aapt)" >&2; exit 1
fi

SARGS=(); PKGS=(); FRESH=()
MACROS=$OUT/aar/macros.tsv
mkdir -p "$OUT/aar"; touch "$MACROS"
for scope in main test; do
  if [ $scope = main ]; then dest=$OUT/classes; else dest=$OUT/test-classes; fi
  mkdir -p "$dest"
  shopt -s nullglob
  for aar in "$OUT"/aars/$scope/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$OUT/aar/$scope/$name
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      if [ -d "$dir/res" ]; then
        # aapt (v1) knows neither <id name=".."/> (aapt2 shorthand), nor a format on a redeclared android: attr,
        # nor a fraction in <dimen>
        find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
          -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
          -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
          -e 's#<dimen name="([^"]+)">([^<]*%)</dimen>#<item name="\1" type="dimen">\2</item>#g'
        # nor framework resources newer than Debian's framework-res (API 29): drop API 30+ folders, and declare
        # android:lStar as a plain attr of the same styleable name (ColorStateListItem_android_lStar, read by core)
        find "$dir/res" -mindepth 1 -maxdepth 1 -type d -regex '.*-v[3-9][0-9]' -exec rm -rf {} +
        find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
          -e 's#<attr name="android:lStar"[^>]*/>#<attr name="android_lStar" format="float"/>#' \
          -e '/<item name="android:lStar">[^<]*<\/item>/d'
        # nor a forward @id/ reference (aapt2 allows it): make each one @+id/
        find "$dir/res" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
        # nor <macro>: remember them (name TAB value), expanded below
        find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0777 -ne \
          'while (/<macro\s+name="([^"]+)"\s*>(.*?)<\/macro>/sg) { print "$1\t$2\n" }' >> "$MACROS"
        FRESH+=("$dir/res")
      fi
      for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -q -o "$j" -d "$dest"; fi
      done
      rm -f "$dest/META-INF/MANIFEST.MF"
      touch "$dir/.done"
    fi
    if [ -d "$dir/res" ]; then SARGS+=(-S "$dir/res"); fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -n "$p" ] && [ "$p" != "$PKG" ] && [ -s "$dir/R.txt" ]; then PKGS+=("$p=$dir/R.txt"); fi
  done
  shopt -u nullglob
done

# expand @macro/ references and drop <macro> elements in freshly unpacked AARs
if [ ${#FRESH[@]} -gt 0 ] && [ -s "$MACROS" ]; then
  grep -rlZE --include='*.xml' '@macro/|<macro ' "${FRESH[@]}" > "$OUT/aar/macro-files" || true
  MACROS=$MACROS xargs -0 -r perl -0777 -i -pe '
      BEGIN { local $/ = "\n"; open my $f, "<", $ENV{MACROS} or die; while (<$f>) { chomp; my ($k, $v) = split /\t/, $_, 2; $m{$k} = $v } }
      s/[ \t]*<macro\s+name="[^"]+"\s*>.*?<\/macro>\s*\n?//sg;
      for my $i (1..5) { s{\@macro/([A-Za-z0-9_.]+)}{exists $m{$1} ? $m{$1} : "\@macro/$1"}ge }' < "$OUT/aar/macro-files"
fi

GEN=$OUT/generated-sources/r
AP=$OUT/resources.ap_
if [ ${#FRESH[@]} -eq 0 ] && [ -f "$AP" ] && [ -d "$GEN" ] && \
   [ -z "$(find "$MANIFEST" "$APPRES" "$BASE/src/main/assets" "$OUT/aars" "$0" -newer "$AP" -print -quit)" ]; then
  echo "android-res.sh: resources up to date"; exit 0
fi
rm -rf "$GEN" "$OUT/r-txt"; mkdir -p "$GEN" "$OUT/r-txt"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" -S "$APPRES" "${SARGS[@]}" -A "$BASE/src/main/assets" -I "$FW" \
  -J "$GEN" --output-text-symbols "$OUT/r-txt" -F "$AP"

# an R class for each AAR package: the symbols of its R.txt, with the ids aapt gave the app
n=0
for pkg in $(printf '%s\n' "${PKGS[@]}" | cut -d= -f1 | sort -u); do
  d=$GEN/$(echo "$pkg" | tr . /); mkdir -p "$d"
  printf '%s\n' "${PKGS[@]}" | grep "^$pkg=" | cut -d= -f2- | xargs cat | sort -u | \
  awk -v pkg="$pkg" '
    NR == FNR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; jt[k] = $1; next }
    { k = $2 " " $3; if (k in val && !(k in seen)) { seen[k] = 1; types[$2] = 1;
        body[$2] = body[$2] "    public static final " jt[k] " " $3 " = " val[k] ";\n" } }
    END { print "package " pkg ";\n\npublic final class R {"
          for (t in types) { print "  public static final class " t " {"; printf "%s", body[t]; print "  }" }
          print "}" }' "$OUT/r-txt/R.txt" - > "$d/R.java"
  n=$((n + 1))
done
echo "android-res.sh: R.java for $PKG and $n library packages; $AP"
